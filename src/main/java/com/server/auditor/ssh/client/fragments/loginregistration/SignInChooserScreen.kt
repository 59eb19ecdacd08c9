/*
 * Hosts the sign-in chooser step of the login flow. The start arguments (mode, isBackEnabled,
 * isSkipEnabled) build the presenter, which then drives the screen through the SignInChooserView
 * calls. The email button opens the email step with the stored mode. The Google button launches
 * the Google sign-in intent; its result goes back to the presenter and then reaches
 * GoogleSignInHelper through handleIntent. A Google account leads to the sign-in password step or
 * the sign-up password step, depending on which proceed call the presenter makes. Progress calls
 * all go through setBusy, and message calls through one error snackbar.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.databinding.SignInChooserBinding
import app.hostmenu.SnackbarHelper
import auth.googlesignin.GoogleSignInHelper
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.account.SignInChooserView
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.presenters.account.SignInChooserPresenter
import coroutines.launchFragmentCoroutine as launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.SignInEnterPasswordArgs

/** The sign-in chooser: sign in with email, or with a Google account. */
class SignInChooserScreen : MvpAppCompatFragment(), SignInChooserView {

    /**
     * Set only between onCreateView and onDestroyView; reading binding outside that window throws
     * IllegalStateException.
     */
    private var _binding: SignInChooserBinding? = null
    private val binding: SignInChooserBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Built from the navigation arguments, whose keys match those LoginActivity and
     * SignUpChooserScreenDirections put in. A missing boolean reads as false and a missing mode as
     * 0.
     */
    private val presenter by moxyPresenter {
        val args = requireArguments()
        SignInChooserPresenter(args.getInt("mode"), args.getBoolean("isBackEnabled"), args.getBoolean("isSkipEnabled"))
    }

    /**
     * The last mode the presenter passed through setMode. It is 0 until then, and the email button
     * forwards it as the next step's "mode".
     */
    private var mode = 0
    private var signInHelper: GoogleSignInHelper? = null

    /**
     * Registered as a field initializer so it exists before the fragment starts, as the activity
     * result API requires. Any result, including a cancelled one, reaches the presenter, possibly
     * with null data.
     */
    private val googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        presenter.handleIntent(it.data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SignInChooserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun initViews(): Unit = launch {
        // Created before the listeners so the Google click and handleIntent can find it;
        // handleIntent before this point does nothing.
        signInHelper = GoogleSignInHelper(requireActivity(), presenter)
        binding.signInWithEmailButton.setOnClickListener {
            findNavController().navigate(R.id.action_signInChooserScreen_to_signInEnterEmailScreen, bundleOf("mode" to mode))
        }
        binding.signInWithGoogleButton.setOnClickListener {
            signInHelper?.getSignInClient()?.let { googleSignInLauncher.launch(it.signInIntent) }
        }
        binding.backButton.setOnClickListener {
            // Finishes the activity instead when this screen is the flow's start destination and
            // there is nothing to pop.
            if (!findNavController().popBackStack()) requireActivity().finish()
        }
        binding.skipButton.setOnClickListener { requireActivity().finish() }
        presenter.showChooser()
    }

    override fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * Every progress-style call maps onto this: while busy, the spinner shows and both sign-in
     * buttons are disabled.
     */
    private fun setBusy(busy: Boolean): Unit = launch {
        binding.progress.isVisible = busy
        binding.signInWithEmailButton.isEnabled = !busy
        binding.signInWithGoogleButton.isEnabled = !busy
    }

    override fun showProgress() = setBusy(true)

    override fun showLoading() = setBusy(true)

    override fun showSigningIn() = setBusy(true)

    override fun onGoogleTokenReceived() = setBusy(true)

    override fun hideProgress() = setBusy(false)

    override fun showSuccess() = setBusy(false)

    override fun refreshState() = setBusy(false)

    override fun proceedWithSignIn(
        mode: Int,
        authentication: FirebaseSingleSignOnAuthentication,
        showSkipButton: Boolean,
        showBackButton: Boolean,
    ): Unit = launch {
        findNavController().navigate(
            R.id.action_signInChooserScreen_to_signInEnterPasswordScreen,
            SignInEnterPasswordArgs(mode, authentication, true, false).toBundle(),
        )
    }

    override fun proceedWithSetup(
        mode: Int,
        authentication: FirebaseSingleSignOnAuthentication,
        showSkipButton: Boolean,
        showBackButton: Boolean,
    ): Unit = launch {
        findNavController().navigate(
            R.id.action_signInChooserScreen_to_signUpEnterPasswordScreen,
            bundleOf("mode" to mode, "authenticationModel" to authentication, "isSkipEnabled" to showSkipButton),
        )
    }

    private fun showSnackbar(text: String): Unit = launch {
        view?.let { SnackbarHelper.makeErrorSnackbar(it.context, it, text, 0).show() }
    }

    override fun showSignInCancelled() = showSnackbar(getString(R.string.sign_in_cancelled))

    override fun showAuthCancelled() = showSnackbar(getString(R.string.sign_in_cancelled))

    override fun showError(error: String) = showSnackbar(error)

    override fun showWarning(warning: String) = showSnackbar(warning)

    override fun showMessage(message: String) = showSnackbar(message)

    override fun restoreView(mode: Int, showBackButton: Boolean, showSkipButton: Boolean) =
        showChooser(mode, showBackButton, showSkipButton)

    override fun showChooserAfterReset(mode: Int, showBackButton: Boolean, showSkipButton: Boolean) =
        showChooser(mode, showBackButton, showSkipButton)

    override fun showChooser(mode: Int, showBackButton: Boolean, showSkipButton: Boolean): Unit = launch {
        binding.backButton.isVisible = showBackButton
        binding.skipButton.isVisible = showSkipButton
    }

    override fun handleIntent(intent: Intent?): Unit = launch {
        signInHelper?.handleSignInResult(intent)
    }
}
