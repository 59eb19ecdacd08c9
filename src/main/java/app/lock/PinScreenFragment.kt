/*
 * Shows a password unlock screen whose widgets are driven by a PinScreenViewModel shared across
 * the activity, through the PinEntryView callbacks. Once the view exists, onViewCreated hands this
 * fragment to the view model, which then calls methods such as setTitle, clearPin and
 * onPinEntered. Each of these wraps its UI work in the lifecycle-attached launch helper. The
 * binding is held only between onCreateView and onDestroyView, and the progress dialog is built on
 * first use.
 */
package app.lock

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.databinding.FragmentPinScreenBinding
import extensions.launchAndAttachToLifecycle as launch
import app.lannovio.CustomAlertDialogBuilder
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.pincode.PinScreenViewModel

class PinScreenFragment : Fragment(), PinEntryView {

    private var _binding: FragmentPinScreenBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so UI work is only valid while a
     * view exists.
     */
    private val binding: FragmentPinScreenBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Scoped to the activity, so this fragment sees the same view model instance as other
     * fragments of that activity.
     */
    private val viewModel: PinScreenViewModel by activityViewModels()

    private val progressDialog: AlertDialog by lazy {
        CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.progressdialog_login)
            .create()
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Keeps the existing side padding but replaces top and bottom padding with the
            // status-bar and navigation-bar sizes, so content is not drawn under the system bars.
            v.setPadding(v.paddingLeft, statusBars.top, v.paddingRight, bottomMargin)
            // Returned unconsumed so child views still receive the insets.
            insets
        }
    }

    override fun setTitle(title: String?) = launch {
        if (title != null) {
            binding.passwordError.text = title
            binding.passwordError.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the error row takes no space when there is no title.
            binding.passwordError.visibility = View.GONE
        }
    }

    override fun clearPin() = launch {
        binding.unlockButton.setOnClickListener {
            viewModel.onUnlockButtonClick()
        }
        binding.passwordEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Runs after each edit, so the view model receives the whole current field text on
                // every change.
                override fun afterTextChanged(editable: Editable?) {
                    editable?.let {
                        // Pass the password on as bytes, wiping every intermediate copy
                        val source = CharArray(it.length)
                        // Copies into a CharArray, which can be overwritten later, instead of
                        // building a String.
                        editable.getChars(0, it.length, source, 0)
                        val buffer = BytesToTextUtil.encode(source)
                        source.fill(0.toChar(), 0, it.length)
                        val bytes = BytesToTextUtil.decode(buffer)
                        buffer.fill(0.toByte(), 0, buffer.size)
                        val password = BytesToTextUtil.encode(bytes)
                        bytes.fill(0.toChar(), 0, bytes.size)
                        // Only the final ByteArray leaves this block; the char and byte copies
                        // made on the way were zeroed above.
                        viewModel.onPasswordFieldTextChanged(password)
                    }
                }
            }
        )
    }

    override fun onPinEntered() = launch {
        // The guard keeps repeated calls from showing an already visible dialog again.
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    override fun showHint() = launch {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    override fun onPinCancelled() = launch {
        // Goes through setTitle, so the error appears in the same passwordError text and becomes
        // visible.
        setTitle(getString(R.string.login_registration_unexpected_error))
    }

    override fun setHintVisible(isVisible: Boolean) = launch {
        // When false, the whole input layout is disabled, which blocks typing into the password
        // field.
        binding.passwordInputLayout.isEnabled = isVisible
    }

    override fun setKeypadEnabled(enabled: Boolean) = launch {
        binding.unlockButton.isEnabled = enabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Not attached to the container here; the fragment manager adds the returned root itself.
        _binding = FragmentPinScreenBinding.inflate(inflater, container, false)
        setupInsets()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view hierarchy while the fragment
        // instance lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here, after the binding and insets are set up, so view model callbacks find the
        // views ready.
        viewModel.updateFragmentView(this)
    }
}
