/*
 * Presenter for a logout confirmation screen: on first attach it initializes the view and records
 * a screen view. When logout is performed, it either hands off to a biometric-specific dialog or
 * logs out through the sync manager. Accept and cancel both just close the screen.
 */
package com.server.auditor.ssh.client.presenters.account

import com.server.auditor.ssh.client.contracts.account.ConfirmLogoutView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.sync2.BiometricKeyChecker
import app.analytics.AvoAnalytics
import app.di.ServiceContainer
import app.di.ServiceLocator

class ConfirmLogoutPresenter : MvpPresenter<ConfirmLogoutView>() {

    private val logoutTracker = AvoAnalytics.getInstance()

    private val logoutState = BiometricKeyChecker(ServiceContainer.getInstance().sshKeyDBAdapter)

    private val logoutInteractor = ServiceLocator.instance.syncManager

    fun onLogoutAccepted() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    fun performLogout() {
        presenterScope.launch {
            // If biometric keys are stored, no logout starts here and no loading is shown; the
            // view's dialog takes over instead.
            if (logoutState.hasBiometricKeys()) {
                viewState.showBiometricLogoutDialog()
            } else {
                viewState.showLoading()
                // The call sits between showLoading and hideLoading, so the loading state stays up
                // until logout returns, and sign-in navigation only follows after that.
                logoutInteractor.logout(false)
                viewState.hideLoading()
                viewState.navigateToSignIn()
            }
        }
    }

    fun onCancel() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        logoutTracker.trackScreenView()
    }

}
