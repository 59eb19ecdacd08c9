/*
 * Clicks go one way, to the presenter. Its many outcomes lead to two results: the activity
 * finishes with RESULT_OK, or the button is re-enabled and a message is shown. Every outcome
 * passes through onUi, which posts to the main thread and drops the work if the activity or the
 * view is gone. The presenter is stopped in onDestroyView before the binding is cleared.
 */
package com.server.auditor.ssh.client.navigation.account

import account.security.ChangePasswordPresenter
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import databinding.ChangePasswordScreenBinding

/**
 * The change-password pop-up the account screen opens (ChangePasswordFlow): the current and the
 * new password go to ChangePasswordPresenter; a changed password ends the flow with RESULT_OK,
 * any other outcome is shown under the fields. The presenter may answer from a background thread.
 */
class ChangePasswordScreen : Fragment(), ChangePasswordPresenter.ChangePasswordView {

    private var binding: ChangePasswordScreenBinding? = null

    private val presenter by lazy { ChangePasswordPresenter(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ChangePasswordScreenBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        binding.changePasswordButton.setOnClickListener {
            binding.errorText.visibility = View.GONE
            binding.progress.visibility = View.VISIBLE
            binding.changePasswordButton.isEnabled = false
            // The new password comes first and the current one second, both as UTF-8 bytes taken
            // without trimming.
            presenter.changePassword(
                binding.newPasswordEditText.text.toString().toByteArray(Charsets.UTF_8),
                binding.currentPasswordEditText.text.toString().toByteArray(Charsets.UTF_8),
                null
            )
        }
    }

    override fun onDestroyView() {
        // The presenter is stopped while the view still exists. Any answer that still arrives
        // later finds the binding null inside onUi and is dropped.
        presenter.stop()
        binding = null
        super.onDestroyView()
    }

    /**
     * activity is null once the fragment is detached, and then nothing is posted. The binding
     * check runs on the main thread when the action runs, not when it is posted.
     */
    private fun onUi(action: () -> Unit) {
        activity?.runOnUiThread { if (binding != null) action() }
    }

    private fun finishChanged() = onUi {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    private fun showError(message: String?) = onUi {
        binding?.progress?.visibility = View.GONE
        binding?.changePasswordButton?.isEnabled = true
        // A null message, from onFailure or onUnknownError, shows the generic failure text.
        binding?.errorText?.text = message ?: getString(R.string.change_password_failed)
        binding?.errorText?.visibility = View.VISIBLE
    }

    override fun onSuccess() = finishChanged()

    override fun onPasswordChanged() = finishChanged()

    override fun onFailure() = showError(null)

    override fun onServerError(message: String?) = showError(message)

    /**
     * getString runs inside onUi, so it runs only while the screen is attached and has its view.
     * showError then posts its own update.
     */
    override fun onAuthBlocked() = onUi { showError(getString(R.string.change_password_blocked)) }

    /**
     * The seconds are formatted into the text; for example, 30 gives the throttled message with 30
     * in it.
     */
    override fun onThrottled(seconds: Int) = onUi { showError(getString(R.string.two_factor_throttled, seconds)) }

    override fun onSyncError(fullErrorMessage: String) = showError(fullErrorMessage)

    override fun onUnknownError() = showError(null)

    override fun showOtpError(otpError: String) = showError(otpError)
}
