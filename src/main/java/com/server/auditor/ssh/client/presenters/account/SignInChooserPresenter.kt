/*
 * Drives a sign-in chooser screen. On first attach it sets up the view with its mode and logs
 * analytics. It turns Google results, which arrive through the GoogleSignInHelper callbacks, and
 * Apple results, which arrive through signInWithApple, into an authentication object. Both paths
 * then run the shared private routine, which signs in with the token and maps each AuthInteractor
 * result to a view command. Every public method launches on presenterScope. The constructor flags
 * mode, showBackButton and showSkipButton are passed unchanged into the view's chooser and
 * navigation commands.
 */
package com.server.auditor.ssh.client.presenters.account

import android.content.Intent
import app.analytics.AvoAnalytics
import auth.AuthInteractor
import com.server.auditor.ssh.client.contracts.account.SignInChooserView
import com.server.auditor.ssh.client.models.account.AppleSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.GoogleSingleSignOnAuthentication
import app.di.ServiceLocator
import auth.googlesignin.GoogleSignInHelper
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import repository.S3Tree

class SignInChooserPresenter(
    private val mode: Int,
    private val showBackButton: Boolean,
    private val showSkipButton: Boolean
) : MvpPresenter<SignInChooserView>(), GoogleSignInHelper.SignInCallback {

    private val settings: AvoAnalytics = AvoAnalytics.getInstance()
    /**
     * Each presenter builds its own AuthInteractor, backed by an S3Tree made from the
     * ServiceLocator's sync API client factory and IO dispatcher.
     */
    private val authInteractor: AuthInteractor = AuthInteractor(
        S3Tree(
            ServiceLocator.instance.getSyncApiClientFactory(),
            ServiceLocator.instance.getIoDispatcher(),
        )
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initViews()
        viewState.setMode(mode)
        settings.trackChooserShown()
    }

    /**
     * Shows progress, suspends until signInWithToken returns for the authentication's token,
     * issues one view command per result kind, and then hides progress.
     */
    private suspend fun signInWithFirebase(authentication: FirebaseSingleSignOnAuthentication) {
        viewState.showProgress()
        val result = authInteractor.signInWithToken(authentication.token)
        when (result) {
            AuthInteractor.Result.Success -> {
                // The proceed and setup calls take the skip flag before the back flag, which is
                // the reverse of restoreView, showChooser and showChooserAfterReset, so keep the
                // order each view method expects.
                viewState.proceedWithSignIn(mode, authentication, showSkipButton, showBackButton)
            }

            AuthInteractor.Result.Cancelled -> {
                viewState.showSignInCancelled()
            }

            is AuthInteractor.Result.Error -> {
                viewState.showError(result.message)
            }

            is AuthInteractor.Result.NeedsSetup -> {
                viewState.proceedWithSetup(mode, authentication, showSkipButton, showBackButton)
            }

            is AuthInteractor.Result.Warning -> {
                viewState.showWarning(result.message)
            }
        }
        viewState.hideProgress()
    }

    fun showError(error: String) {
        presenterScope.launch {
            viewState.showError(error)
        }
    }

    fun showLoading() {
        presenterScope.launch {
            viewState.showLoading()
        }
    }

    fun showSuccess() {
        presenterScope.launch {
            viewState.showSuccess()
        }
    }

    fun restoreView() {
        presenterScope.launch {
            viewState.restoreView(mode, showBackButton, showSkipButton)
        }
    }

    fun resetAndShowChooser() {
        presenterScope.launch {
            settings.trackChooserReset()
            viewState.showChooserAfterReset(mode, showBackButton, showSkipButton)
        }
    }

    fun refreshState() {
        presenterScope.launch {
            viewState.refreshState()
        }
    }

    /**
     * Only shows progress before handing the intent to the view; hiding it is left to the helper
     * callbacks below or to the sign-in routine.
     */
    fun handleIntent(intent: Intent?) {
        presenterScope.launch {
            viewState.showProgress()
            viewState.handleIntent(intent)
        }
    }

    fun showChooser() {
        presenterScope.launch {
            viewState.showChooser(mode, showBackButton, showSkipButton)
        }
    }

    override fun onMessage(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showMessage(message)
        }
    }

    override fun onTokenReceived(token: String, email: String) {
        presenterScope.launch {
            viewState.onGoogleTokenReceived()
            viewState.showSigningIn()
            // The Google token becomes the authorizationCode, and the email becomes the login.
            val authentication = GoogleSingleSignOnAuthentication(
                login = email,
                authorizationCode = token
            )
            signInWithFirebase(authentication)
        }
    }

    /**
     * Only hides progress, whereas onAuthCancelled also shows a cancellation notice.
     */
    override fun onSignInCancelled() {
        presenterScope.launch {
            viewState.hideProgress()
        }
    }

    override fun onAuthCancelled() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showAuthCancelled()
        }
    }

    override fun onError(error: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showError(error)
        }
    }

    fun signInWithApple(token: String, email: String) {
        presenterScope.launch {
            viewState.showSigningIn()
            // The arguments are positional, email first and then token.
            val authentication = AppleSingleSignOnAuthentication(email, token)
            signInWithFirebase(authentication)
        }
    }

}
