/*
 * Turns the two fields into one migrate call and shows what comes back. A click hides the old
 * error, shows the progress and disables the button; the controller's callbacks then either finish
 * the activity or undo those steps and show a message. The binding exists only between
 * onCreateView and onDestroyView, so an error that arrives after the view is gone changes nothing.
 */
package com.server.auditor.ssh.client.navigation.account

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.account.SecurityTokenController
import app.di.ServiceLocator
import app.interactor.ObtainSecurityTokenInteractor
import app.repository.SecurityTokenApiRepo
import com.server.auditor.ssh.client.app.TermiusStorage
import databinding.ChangeEmailScreenBinding
import kotlinx.coroutines.launch

/**
 * The change-email pop-up the account screen opens (ChangeEmailFlow): the new email and the
 * account's password. SecurityTokenController buys a security token with the password, then
 * changes the username with it; a changed email ends the flow with RESULT_OK, a refusal is shown
 * under the fields.
 */
class ChangeEmailScreen : Fragment(), SecurityTokenController.Callback {

    private var binding: ChangeEmailScreenBinding? = null

    /**
     * This is built on the first click. The fragment passes itself as usernameCallback, so the
     * outcome comes back to onSuccess or to the error methods below.
     */
    private val controller by lazy {
        val repo = SecurityTokenApiRepo(ServiceLocator.syncApiClientFactory, ServiceLocator.ioDispatcher)
        SecurityTokenController(repo, ObtainSecurityTokenInteractor(repo), TermiusStorage.getInstance(), null, usernameCallback = this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ChangeEmailScreenBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The click listener captures this local copy, not the field.
        val binding = binding ?: return
        binding.changeEmailButton.setOnClickListener {
            binding.errorText.visibility = View.GONE
            binding.progress.visibility = View.VISIBLE
            binding.changeEmailButton.isEnabled = false
            // The email is trimmed, so spaces around a pasted address are dropped. The password is
            // not trimmed: it is sent as UTF-8 bytes exactly as typed.
            val email = binding.newEmailEditText.text.toString().trim()
            val password = binding.passwordEditText.text.toString().toByteArray(Charsets.UTF_8)
            // This runs in the view's lifecycle scope, so leaving the screen cancels a migrate
            // still in flight.
            viewLifecycleOwner.lifecycleScope.launch { controller.migrate(email, password) }
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onSuccess() {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    /**
     * An empty message falls back to the title. For example, ("Error", "") shows "Error".
     */
    override fun showError(title: String, message: String) = showErrorMessage(message.ifEmpty { title })

    override fun showErrorMessage(message: String) {
        // This also re-enables the button disabled by the click, so the user can try again.
        val binding = binding ?: return
        binding.progress.visibility = View.GONE
        binding.changeEmailButton.isEnabled = true
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    override fun setUsername(username: String) = Unit
}
