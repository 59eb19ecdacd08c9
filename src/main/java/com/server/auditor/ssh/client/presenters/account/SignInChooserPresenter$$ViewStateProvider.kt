/*
 * Gives SignInChooserPresenter a SignInChooserViewState, a CommandViewState that implements
 * SignInChooserView. Each view call goes through state(key) or once(key) with a lambda that
 * repeats the call on a given view. Calls passing the same key share it: five progress calls use
 * "progress" and three chooser calls use "chooser". Sign-in steps, errors, messages, refreshState
 * and handleIntent go through once.
 */
package com.server.auditor.ssh.client.presenters.account

import android.content.Intent
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.account.SignInChooserView
import com.server.auditor.ssh.client.models.account.FirebaseSingleSignOnAuthentication
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `SignInChooserPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call returns a new SignInChooserViewState.
     */
    override fun getViewState(): MvpViewState<out MvpView> = SignInChooserViewState()
}

class SignInChooserViewState : CommandViewState<SignInChooserView>(), SignInChooserView {
    override fun initViews() = state("initViews") { it.initViews() }
    override fun setMode(mode: Int) = state("setMode") { it.setMode(mode) }
    /**
     * showProgress, hideProgress, showLoading, showSuccess and showSigningIn all pass "progress".
     * initViews and setMode each keep a key of their own.
     */
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    override fun showLoading() = state("progress") { it.showLoading() }
    override fun showSuccess() = state("progress") { it.showSuccess() }
    override fun showSigningIn() = state("progress") { it.showSigningIn() }
    override fun onGoogleTokenReceived() = once("onGoogleTokenReceived") { it.onGoogleTokenReceived() }
    /**
     * The lambda captures all four arguments, so a later replay sees the same mode, authentication
     * and button flags.
     */
    override fun proceedWithSignIn(mode: Int, authentication: FirebaseSingleSignOnAuthentication, showSkipButton: Boolean, showBackButton: Boolean) =
        once("proceedWithSignIn") { it.proceedWithSignIn(mode, authentication, showSkipButton, showBackButton) }
    override fun proceedWithSetup(mode: Int, authentication: FirebaseSingleSignOnAuthentication, showSkipButton: Boolean, showBackButton: Boolean) =
        once("proceedWithSetup") { it.proceedWithSetup(mode, authentication, showSkipButton, showBackButton) }
    override fun showSignInCancelled() = once("showSignInCancelled") { it.showSignInCancelled() }
    override fun showAuthCancelled() = once("showAuthCancelled") { it.showAuthCancelled() }
    override fun showError(error: String) = once("showError") { it.showError(error) }
    override fun showWarning(warning: String) = once("showWarning") { it.showWarning(warning) }
    override fun showMessage(message: String) = once("showMessage") { it.showMessage(message) }
    /**
     * restoreView, showChooserAfterReset and showChooser share "chooser" and take (mode,
     * showBackButton, showSkipButton). That order differs from the proceed calls, whose flags come
     * skip first; each override passes its arguments in the order it receives them.
     */
    override fun restoreView(mode: Int, showBackButton: Boolean, showSkipButton: Boolean) =
        state("chooser") { it.restoreView(mode, showBackButton, showSkipButton) }
    override fun showChooserAfterReset(mode: Int, showBackButton: Boolean, showSkipButton: Boolean) =
        state("chooser") { it.showChooserAfterReset(mode, showBackButton, showSkipButton) }
    override fun showChooser(mode: Int, showBackButton: Boolean, showSkipButton: Boolean) =
        state("chooser") { it.showChooser(mode, showBackButton, showSkipButton) }
    override fun refreshState() = once("refreshState") { it.refreshState() }
    /**
     * A null intent is captured and passed on as is.
     */
    override fun handleIntent(intent: Intent?) = once("handleIntent") { it.handleIntent(intent) }
}
