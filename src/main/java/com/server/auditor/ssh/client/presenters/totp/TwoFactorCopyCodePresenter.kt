/*
 * Moxy presenter for manual TOTP setup that turns each user action into view commands on
 * presenterScope. The token is shown only through onShowCode. providerCode is displayed on first
 * attach and copied to the clipboard when setup completes.
 */
package com.server.auditor.ssh.client.presenters.totp

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.TwoFactorCopyView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/** Presents TOTP provisioning details during manual setup. */
class TwoFactorCopyCodePresenter(
    private val token: String,
    private val providerCode: String,
    private val issuer: String,
    private val email: String
) : MvpPresenter<TwoFactorCopyView>() {

    private val analytics = AvoAnalytics.getInstance()

    fun onCopyClicked() {
        presenterScope.launch {
            viewState.showCopied()
        }
    }

    fun onShowCode() {
        presenterScope.launch {
            viewState.showCode(token)
        }
    }

    fun onCompleteSetup() {
        presenterScope.launch {
            // Within one coroutine, analytics records completion first, then providerCode is
            // copied, then the completed state is shown.
            analytics.markSetupComplete()
            viewState.copyToClipboard(providerCode)
            viewState.showCompleted()
        }
    }

    fun onError() {
        presenterScope.launch {
            viewState.showError()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The analytics start and the four display calls run in order, so the account line is
        // shown before the secret and provider code.
        presenterScope.launch {
            analytics.startSetup()
            viewState.showAccount(issuer, email, providerCode)
            viewState.showSecret()
            viewState.showProviderCode(providerCode)
        }
    }
}
