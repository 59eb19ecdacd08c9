/*
 * Fragment that acts as the passive view for a Moxy presenter while a biometric-protected SSH key
 * is created. The presenter calls the view methods to show or dismiss progress, toggle buttons,
 * show error dialogs, finish the activity or navigate to the key edit screen, and each such call
 * runs through launch. User input flows the other way: initViews wires the toolbar, generate
 * button, title field and note link to presenter handlers. The views exist only between
 * onCreateView and onDestroyView. Back presses go to the presenter's cancel handler from onAttach
 * until onDetach.
 */
package com.server.auditor.ssh.client.fragments.sshkeys

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.views.biometrickeys.GenerateBiometricKeyView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.presenters.biometrickeys.GenerateBiometricKeyPresenter
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import databinding.FragmentGenerateBiometricKeyBinding
import app.lannovio.CustomAlertDialogBuilder
import extensions.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.hostmenu.SpannableUtils

class GenerateBiometricKeyScreen : MvpAppCompatFragment(),
    GenerateBiometricKeyView, VaultSelectorView.Listener {
    /**
     * Registered in onAttach and removed in onDetach, so back presses call the presenter's cancel
     * handler instead of the default back behaviour.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views after they
     * are destroyed.
     */
    private var viewBinding: FragmentGenerateBiometricKeyBinding? = null
    /**
     * Kept so dismissProgressDialog can close the dialog; it is null while no dialog is shown.
     */
    private var progressDialog: AlertDialog? = null

    private val presenter by moxyPresenter {
        GenerateBiometricKeyPresenter()
    }

    override fun showProgressDialog() = launch {
        // Any earlier title error is cleared first. The dialog cannot be cancelled by the user, so
        // it stays until dismissProgressDialog runs.
        binding.keyTitleInputLayout.error = null
        progressDialog = CustomAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.title_progressdialog_key_gen))
            .setMessage(resources.getString(R.string.progressdialog_key_gen))
            .setCancelable(false)
            .show()
    }

    override fun openNoteLink() = launch {
        val actionView = getString(R.string.create_biometric_keys_note_link)
        val intent = Intent(
            Intent.ACTION_VIEW,
            actionView.toUri()
        )
        val activities: PackageManager = requireActivity().packageManager
        // resolveActivity returns null when no installed app handles the VIEW intent; the dialog
        // then shows the link text so the user can open it by hand.
        if (intent.resolveActivity(activities) != null) {
            startActivity(intent)
        } else {
            MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(actionView)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun clearError() {

    }

    override fun closeScreen() = launch {
        (activity as Activity?)?.finish()
    }

    /**
     * The toolbar action button and the generate button both call onGenerateClick, so both are
     * toggled together.
     */
    override fun setButtonsEnabled(isEnabled: Boolean) = launch {
        binding.generateButton.isEnabled = isEnabled
        binding.toolbarLayout.actionButton.isEnabled = isEnabled
    }

    override fun showBiometricNotSupported() = launch {
        val message = getString(R.string.create_biometric_keys_is_not_supported)
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showCannotAuthenticate() = launch {
        val message = getString(R.string.create_biometric_keys_cannot_authenticate)
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun initViews() = launch {
        binding.toolbarLayout.toolbarTitle.text =
            getString(R.string.create_biometric_ssh_key_screen_title)
        binding.toolbarLayout.backButton.setOnClickListener {
            presenter.onCancelClick()
        }
        binding.toolbarLayout.actionButton.setOnClickListener {
            presenter.onGenerateClick()
        }
        // Only onTextChanged forwards anything: after each edit the presenter receives the field's
        // full current text.
        binding.keyTitleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                presenter.onKeyTitleChanged(s)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // The span given here sends taps on the note to the presenter's documentation handler.
        binding.noteText.text =
            SpannableUtils.applySpanToMatches(
                SpannableStringBuilder(resources.getString(R.string.create_biometric_keys_note)),
                resources.getString(R.string.create_biometric_keys_note_documentation),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        presenter.onDocumentationClick()
                    }
                }
            )
        // A ClickableSpan receives taps only with LinkMovementMethod set, and the transparent
        // highlight removes the coloured background on press.
        binding.noteText.movementMethod = LinkMovementMethod.getInstance()
        binding.noteText.highlightColor = Color.TRANSPARENT
        binding.generateButton.setOnClickListener {
            presenter.onGenerateClick()
        }
    }

    override fun navigateToEditKey(sshKey: SshKeyDBModel) = launch {
        // The edit screen gets the new key, two empty strings and the key's database id converted
        // to Int.
        val action = GenerateBiometricKeyScreenDirections
            .actionBiometricKeyGenerateToBiometricKeyEditScreen(
                EditKeyData(
                    sshKey,
                    "",
                    "",
                    sshKey.idInDatabase.toInt()
                )
            )
        findNavController().navigate(action)
    }

    /**
     * The title field is disabled whenever the not-enrolled error is shown, and enabled again when
     * it is hidden.
     */
    override fun setNotEnrolledVisible(visible: Boolean) = launch {
        binding.errorNotEnrolledBiometric.isVisible = visible
        binding.keyTitleEdit.isEnabled = !visible
    }

    override fun resetKeyTitle() {

    }

    override fun dismissProgressDialog() = launch {
        // The safe call makes a repeated dismiss harmless, and clearing the reference lets the
        // next showProgressDialog start fresh.
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        backPressedCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                presenter.onCancelClick()
            }.apply {
                isEnabled = true
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        viewBinding = FragmentGenerateBiometricKeyBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // After this, any binding access throws until onCreateView runs again.
        viewBinding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        backPressedCallback?.remove()
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is told each time the screen returns to the foreground, so it can refresh
        // state there.
        presenter.onScreenResumed()
    }

    override fun closeScreenWithCode(resultCode: Int) = launch {
        // The result code is not used by this screen.
        (activity as Activity?)?.finish()
    }

    /**
     * Throws IllegalStateException when used before onCreateView or after onDestroyView.
     */
    private val binding: FragmentGenerateBiometricKeyBinding
        get() = viewBinding ?: throw IllegalStateException()
}
