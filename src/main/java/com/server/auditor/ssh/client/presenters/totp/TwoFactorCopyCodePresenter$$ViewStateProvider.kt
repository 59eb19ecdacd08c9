/*
 * Supplies Moxy with the view state for copying a two-factor code. TwoFactorCopyViewState wraps
 * each TwoFactorCopyView call in a lambda that repeats the call on a view, and gives it to
 * CommandViewState under a key equal to the method's name. Showing the account, the secret, the
 * provider code and the token goes through state. Copying to the clipboard, the copied notice,
 * completion and errors go through once.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.TwoFactorCopyView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `TwoFactorCopyCodePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TwoFactorCopyViewState()
}

class TwoFactorCopyViewState : CommandViewState<TwoFactorCopyView>(), TwoFactorCopyView {
    override fun showAccount(issuer: String, email: String, providerCode: String) =
        state("showAccount") { it.showAccount(issuer, email, providerCode) }
    override fun showSecret() = state("showSecret") { it.showSecret() }
    override fun showProviderCode(providerCode: String) = state("showProviderCode") { it.showProviderCode(providerCode) }
    override fun showCode(token: String) = state("showCode") { it.showCode(token) }
    override fun showCopied() = once("showCopied") { it.showCopied() }
    override fun copyToClipboard(text: String) = once("copyToClipboard") { it.copyToClipboard(text) }
    override fun showCompleted() = once("showCompleted") { it.showCompleted() }
    override fun showError() = once("showError") { it.showError() }
}
