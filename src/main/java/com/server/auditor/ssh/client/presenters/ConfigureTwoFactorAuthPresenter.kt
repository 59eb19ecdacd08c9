/*
 * Moxy presenter for the two-factor setup screen. On first attach it awaits load() on the shared
 * AvoAnalytics instance, then shows content. Each other method sends one view command from
 * presenterScope. showAction passes the constructor's action string to the view unchanged.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.contracts.ConfigureTwoFactorAuthView
import moxy.MvpPresenter
import moxy.presenterScope
import kotlinx.coroutines.launch

class ConfigureTwoFactorAuthPresenter(
    private val action: String
) : MvpPresenter<ConfigureTwoFactorAuthView>() {
    private val authRepository: AvoAnalytics = AvoAnalytics.getInstance()

    fun handleResultCode(resultCode: Int) {
        presenterScope.launch {
            // Any other result code does nothing, and the view stays as it is.
            if (resultCode == 1001) {
                viewState.finishAuthSetup()
            }
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            authRepository.load()
            viewState.showContent()
        }
    }

    fun finishSetup() {
        presenterScope.launch {
            viewState.close()
        }
    }

    fun showAction() {
        presenterScope.launch {
            viewState.showAction(action)
        }
    }

    fun showError() {
        presenterScope.launch {
            viewState.showErrorMessage()
        }
    }

}
