/*
 * Presents the sign-up choices, using the three constructor values to decide the back buttons, the
 * promotion and the arguments passed on to every navigation. Email sign-up and sign-in only
 * navigate. Google and Apple both end in signInWithToken, which asks AuthInteractor about the
 * provider token inside presenterScope. The result picks between the password and sign-up password
 * screens, or a Google sign-out, an error or a connectivity message. Google callbacks arrive
 * through the GoogleSignInHelper.SignInCallback methods.
 */
package com.server.auditor.ssh.client.presenters.account

import android.content.Intent
import app.di.ServiceLocator
import auth.AuthInteractor
import auth.googlesignin.GoogleSignInHelper
import com.server.auditor.ssh.client.contracts.account.SignUpChooserView
import com.server.auditor.ssh.client.models.account.AppleSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import com.server.auditor.ssh.client.models.account.GoogleSingleSignOnAuthentication
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import repository.S3Tree

/**
 * The sign-up chooser: email or a provider's account (Google, Apple) for a new account, or on to
 * sign-in. Opened from onboarding ([openOnboarding]) it may be skipped and goes back to the
 * carousel's first slide.
 */
class SignUpChooserPresenter(
    private val openFrom: Int,
    private val openOnboarding: Boolean,
    private val needSyncKeysAndPasswords: Boolean,
) : MvpPresenter<SignUpChooserView>(), GoogleSignInHelper.SignInCallback {

    /**
     * AuthInteractor wraps an S3Tree built from the service locator's sync API client factory and
     * IO dispatcher; only signInWithToken uses it.
     */
    private val authInteractor = AuthInteractor(
        S3Tree(ServiceLocator.instance.getSyncApiClientFactory(), ServiceLocator.instance.getIoDispatcher())
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onSignUpStarted()
        // openOnboarding decides the back buttons, and openFrom is passed to updateAiPromotion.
        viewState.setBackButtonsVisible(openOnboarding)
        viewState.updateAiPromotion(openFrom)
    }

    /**
     * onBack and onActionBarBack do the same thing: they rewind onboarding only when opened from
     * it, then always call onSignUpFinished.
     */
    fun onBack() {
        if (openOnboarding) viewState.rewindOnboarding()
        viewState.onSignUpFinished()
    }

    fun onActionBarBack() {
        if (openOnboarding) viewState.rewindOnboarding()
        viewState.onSignUpFinished()
    }

    /**
     * needSyncKeysAndPasswords is the third argument here but the second in onSignUpWithEmail,
     * matching each view method's parameter order.
     */
    fun onContinue() = viewState.navigateToSignIn(openFrom, openOnboarding, needSyncKeysAndPasswords)

    fun onSignUpWithEmail() = viewState.navigateToEnterEmail(openFrom, needSyncKeysAndPasswords, openOnboarding)

    fun onSignInWithGoogle() = viewState.loadGoogleAvatar()

    fun onSignInWithApple() = viewState.launchAppleSso()

    fun onSkip() = viewState.finishActivity()

    fun onTermsClick() = viewState.openTermsOfService()

    fun onPrivacyClick() = viewState.openPrivacyPolicy()

    /**
     * The Google result intent goes back to the view; the token later returns through
     * onTokenReceived.
     */
    fun onGoogleSignInResult(data: Intent?) = viewState.passGoogleResult(data)

    fun showErrorMessage(message: String) = viewState.showErrorSnackbar(message)

    /**
     * Apple's constructor takes the email before the token; the Google call below uses named
     * arguments instead.
     */
    fun onAppleSsoSuccess(firebaseIdToken: String, email: String) =
        signInWithToken(AppleSingleSignOnAuthentication(email, firebaseIdToken))

    override fun onTokenReceived(token: String, email: String) =
        signInWithToken(GoogleSingleSignOnAuthentication(login = email, authorizationCode = token))

    override fun onError(errorMessage: String) = viewState.showErrorSnackbar(errorMessage)

    override fun onMessage(message: String) = viewState.showMessageSnackbar(message)

    /**
     * A cancelled authorisation cancels the Google sign-in, while a cancelled sign-in signs out of
     * Google.
     */
    override fun onAuthCancelled() = viewState.cancelGoogleSignIn()

    override fun onSignInCancelled() = viewState.signOutGoogle()

    /** The provider's token decides: an existing account signs in with its password, a new one is set up. */
    private fun signInWithToken(authentication: FirebaseSingleSignOnAuthentication) {
        presenterScope.launch {
            // The dialog opens before the suspend call and is dismissed after whichever branch
            // runs. An exception from signInWithToken would leave the coroutine before the
            // dismiss.
            viewState.showProcessingDialog()
            // Success opens the password screen for an existing account and NeedsSetup opens the
            // sign-up password screen; both get the same four arguments.
            when (val result = authInteractor.signInWithToken(authentication.token)) {
                AuthInteractor.Result.Success ->
                    viewState.navigateToEnterPassword(openFrom, authentication, needSyncKeysAndPasswords, openOnboarding)
                AuthInteractor.Result.NeedsSetup ->
                    viewState.navigateToSignUpPassword(openFrom, authentication, needSyncKeysAndPasswords, openOnboarding)
                // Cancelled calls signOutGoogle whichever provider produced the token. Warning
                // shows showInternetAvailable without its own message, while Error shows its
                // message.
                AuthInteractor.Result.Cancelled -> viewState.signOutGoogle()
                is AuthInteractor.Result.Error -> viewState.showErrorSnackbar(result.message)
                is AuthInteractor.Result.Warning -> viewState.showInternetAvailable()
            }
            viewState.dismissProcessingDialog()
        }
    }
}
