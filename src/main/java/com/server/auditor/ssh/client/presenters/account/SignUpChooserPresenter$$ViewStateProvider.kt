/*
 * Gives SignUpChooserPresenter a SignUpChooserViewState, which implements SignUpChooserView by
 * routing each call through state or once under a string key, with a lambda that repeats the call
 * on a view. Only the processing dialog's show and dismiss share a key. Every other state call has
 * its own key, and the snackbars, navigation, Google, Apple, links and finish calls go through
 * once.
 */
package com.server.auditor.ssh.client.presenters.account

import android.content.Intent
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.account.SignUpChooserView
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `SignUpChooserPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call returns a new SignUpChooserViewState.
     */
    override fun getViewState(): MvpViewState<out MvpView> = SignUpChooserViewState()
}

class SignUpChooserViewState : CommandViewState<SignUpChooserView>(), SignUpChooserView {
    /**
     * These three calls are the ones SignUpChooserPresenter makes on first attach, each under its
     * own key.
     */
    override fun onSignUpStarted() = state("onSignUpStarted") { it.onSignUpStarted() }
    override fun setBackButtonsVisible(isChooser: Boolean) = state("setBackButtonsVisible") { it.setBackButtonsVisible(isChooser) }
    override fun updateAiPromotion(aiPromotion: Int) = state("updateAiPromotion") { it.updateAiPromotion(aiPromotion) }
    /**
     * Show and dismiss pass the same "processing" key.
     */
    override fun showProcessingDialog() = state("processing") { it.showProcessingDialog() }
    override fun dismissProcessingDialog() = state("processing") { it.dismissProcessingDialog() }
    /**
     * The seconds value is captured in the lambda with the call.
     */
    override fun showThrottledMessage(throttledSeconds: Int) = once("showThrottledMessage") { it.showThrottledMessage(throttledSeconds) }
    override fun showErrorSnackbar(error: String) = once("showErrorSnackbar") { it.showErrorSnackbar(error) }
    override fun showMessageSnackbar(message: String) = once("showMessageSnackbar") { it.showMessageSnackbar(message) }
    override fun showInternetAvailable() = once("showInternetAvailable") { it.showInternetAvailable() }
    override fun showUnexpectedError() = once("showUnexpectedError") { it.showUnexpectedError() }
    /**
     * SignUpChooserPresenter fills shouldPushAWSEvent with its needSyncKeysAndPasswords flag in
     * all four navigate calls.
     */
    override fun navigateToSignUpPassword(openedFrom: Int, signUpData: FirebaseSingleSignOnAuthentication, shouldPushAWSEvent: Boolean, openOnboarding: Boolean) =
        once("navigateToSignUpPassword") { it.navigateToSignUpPassword(openedFrom, signUpData, shouldPushAWSEvent, openOnboarding) }
    override fun navigateToEnterPassword(openedFrom: Int, signUpData: FirebaseSingleSignOnAuthentication, shouldPushAWSEvent: Boolean, openOnboarding: Boolean) =
        once("navigateToEnterPassword") { it.navigateToEnterPassword(openedFrom, signUpData, shouldPushAWSEvent, openOnboarding) }
    override fun navigateToEnterEmail(openedFrom: Int, shouldPushAWSEvent: Boolean, openOnboarding: Boolean) =
        once("navigateToEnterEmail") { it.navigateToEnterEmail(openedFrom, shouldPushAWSEvent, openOnboarding) }
    /**
     * Unlike the other navigate calls, openOnboarding comes before shouldPushAWSEvent here; the
     * override keeps that order when it forwards.
     */
    override fun navigateToSignIn(openedFrom: Int, openOnboarding: Boolean, shouldPushAWSEvent: Boolean) =
        once("navigateToSignIn") { it.navigateToSignIn(openedFrom, openOnboarding, shouldPushAWSEvent) }
    override fun onSignUpFinished() = once("onSignUpFinished") { it.onSignUpFinished() }
    override fun finishActivity() = once("finishActivity") { it.finishActivity() }
    /**
     * The intent may be null and is forwarded unchanged.
     */
    override fun passGoogleResult(intent: Intent?) = once("passGoogleResult") { it.passGoogleResult(intent) }
    override fun loadGoogleAvatar() = once("loadGoogleAvatar") { it.loadGoogleAvatar() }
    override fun signOutGoogle() = once("signOutGoogle") { it.signOutGoogle() }
    override fun cancelGoogleSignIn() = once("cancelGoogleSignIn") { it.cancelGoogleSignIn() }
    override fun openPrivacyPolicy() = once("openPrivacyPolicy") { it.openPrivacyPolicy() }
    override fun openTermsOfService() = once("openTermsOfService") { it.openTermsOfService() }
    override fun launchAppleSso() = once("launchAppleSso") { it.launchAppleSso() }
    override fun rewindOnboarding() = once("rewindOnboarding") { it.rewindOnboarding() }
}
