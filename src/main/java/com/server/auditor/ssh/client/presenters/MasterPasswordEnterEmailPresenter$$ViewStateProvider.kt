/*
 * Supplies AuthViewState for the master password email screen; it implements AuthView by
 * forwarding each call and its arguments to CommandViewState's state or once under a string tag.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.AuthView
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `MasterPasswordEnterEmailPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = AuthViewState()
}

class AuthViewState : CommandViewState<AuthView>(), AuthView {
    override fun showLoginForm() = once("showLoginForm") { it.showLoginForm() }
    /**
     * showHelp uses state under "help", while hideHelp uses once under its own tag, so showing and
     * hiding help do not share a path.
     */
    override fun showHelp(item: HelpItem?) = state("help") { it.showHelp(item) }
    override fun hideLoginForm() = once("hideLoginForm") { it.hideLoginForm() }
    override fun showRegistration() = once("showRegistration") { it.showRegistration() }
    override fun hideRegistration() = once("hideRegistration") { it.hideRegistration() }
    override fun showAuthentication(model: AuthenticationModel) = once("showAuthentication") { it.showAuthentication(model) }
    override fun showPasswordError(errorMessage: String) = once("showPasswordError") { it.showPasswordError(errorMessage) }
    /**
     * setLoginEnabled, showSocialLogin, showHelp and the two login calls below are the only ones
     * going through state; errors, steps, toasts and form changes go through once.
     */
    override fun setLoginEnabled(isEnable: Boolean) = state("setLoginEnabled") { it.setLoginEnabled(isEnable) }
    override fun showLoadingState() = once("showLoadingState") { it.showLoadingState() }
    override fun showSocialLogin() = state("showSocialLogin") { it.showSocialLogin() }
    /**
     * showGoogleLogin and showFacebookLogin share the tag "progress".
     * MasterPasswordEnterEmailPresenter calls the first before the username check or logout and
     * the second once that work ends, so the start and end of each operation use one tag.
     */
    override fun showGoogleLogin() = state("progress") { it.showGoogleLogin() }
    override fun showFacebookLogin() = state("progress") { it.showFacebookLogin() }
    override fun showTwoFactorPrompt() = once("showTwoFactorPrompt") { it.showTwoFactorPrompt() }
    override fun hideHelp(item: HelpItem?) = once("hideHelp") { it.hideHelp(item) }
    override fun showPinCode() = once("showPinCode") { it.showPinCode() }
    override fun hidePinCode() = once("hidePinCode") { it.hidePinCode() }
    override fun showEmailError(errorMessage: String) = once("showEmailError") { it.showEmailError(errorMessage) }
    override fun clearFields() = once("clearFields") { it.clearFields() }
    override fun showStep(step: Int) = once("showStep") { it.showStep(step) }
    override fun showForgotPassword() = once("showForgotPassword") { it.showForgotPassword() }
    override fun showToast(message: String) = once("showToast") { it.showToast(message) }
}
