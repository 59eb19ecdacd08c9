/*
 * Supplies Moxy with the view state for turning off two-factor authentication.
 * DisableTwoFactorAuthViewState wraps every DisableTwoFactorAuthView call in a lambda that repeats
 * the call on a view, and hands it to CommandViewState together with a key. Screen setup, code
 * entry, the submit switch, progress, the result and error text go through state. Failures, code
 * errors, the resend notice and the sign-in prompts go through once.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.DisableTwoFactorAuthView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `DisableTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = DisableTwoFactorAuthViewState()
}

class DisableTwoFactorAuthViewState : CommandViewState<DisableTwoFactorAuthView>(), DisableTwoFactorAuthView {
    override fun initView() = state("initView") { it.initView() }
    override fun showInitialState() = state("showInitialState") { it.showInitialState() }
    override fun showCodeEntry() = state("showCodeEntry") { it.showCodeEntry() }
    override fun setSubmitEnabled(enabled: Boolean) = state("setSubmitEnabled") { it.setSubmitEnabled(enabled) }
    /**
     * showProgress and hideProgress pass the same key, "progress", so CommandViewState cannot tell
     * them apart by key; only their lambdas differ.
     */
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    /**
     * The result and the error text use the keys "result" and "error", not their method names.
     */
    override fun showTwoFactorDisabled() = state("result") { it.showTwoFactorDisabled() }
    override fun showError(message: String?) = state("error") { it.showError(message) }
    override fun showDisableFailed() = once("showDisableFailed") { it.showDisableFailed() }
    override fun showCodeError(errorCode: Int) = once("showCodeError") { it.showCodeError(errorCode) }
    override fun showCodeResent() = once("showCodeResent") { it.showCodeResent() }
    override fun showNetworkError() = once("showNetworkError") { it.showNetworkError() }
    override fun showAuthError() = once("showAuthError") { it.showAuthError() }
    override fun showReauthRequired() = once("showReauthRequired") { it.showReauthRequired() }
}
