/*
 * Moxy presenter for enabling two-factor authentication. It keeps the code the user typed and
 * passes it, with the constructor token, to a TwoFactorEnabler built from a TwoFactorRepository
 * and the insensitive key-value repository. The enabler answers through the Callback overrides
 * below, and each one launches on presenterScope, calls dismissActions, then shows its own
 * outcome. enteredCode is the only mutable state, so requestVerification sends whatever
 * onCodeEntered stored last.
 */
package com.server.auditor.ssh.client.presenters.totp

import app.analytics.AvoAnalytics
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.SyncSettingsView
import app.account.TwoFactorEnabler
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import sync.auth.TwoFactorRepository
import app.di.ServiceLocator

/** Coordinates UI actions while enabling two-factor authentication. */
class EnableTwoFactorAuthPresenter(
    private val token: String
) : MvpPresenter<SyncSettingsView>(), TwoFactorEnabler.Callback {

    /**
     * Stays empty until onCodeEntered runs, so requestVerification called before any input sends
     * an empty string.
     */
    private var enteredCode = ""
    private val analytics = AvoAnalytics.getInstance()
    /**
     * Passing this presenter as the callback routes enableTwoFactor results into the overrides
     * below.
     */
    private val interactor = TwoFactorEnabler(
        TwoFactorRepository(
            ServiceLocator.syncApiClientFactory,
            ServiceLocator.ioDispatcher
        ),
        AppStorage.getInstance().insensitiveKeyValueRepository,
        this
    )

    fun onCodeEntered(code: String) {
        presenterScope.launch {
            enteredCode = code
            // Passing null to showMessage hides any earlier message as soon as the code changes.
            viewState.showMessage(null)
            // Passes true only for non-blank input: "123456" gives true, while "" or "   " gives
            // false.
            viewState.setRefreshing(hasValidCode())
        }
    }

    fun onNextStep() {
        presenterScope.launch {
            viewState.showNextStep()
        }
    }

    override fun onDismiss() {
        presenterScope.launch {
            viewState.dismissActions()
            viewState.closeScreen()
        }
    }

    fun onBack() {
        presenterScope.launch {
            viewState.hideDialog()
        }
    }

    fun requestVerification() {
        presenterScope.launch {
            viewState.showProgress()
            // Progress is shown first, and each callback below calls dismissActions before showing
            // its result.
            interactor.enableTwoFactor(enteredCode, token)
        }
    }

    private fun hasValidCode(): Boolean = enteredCode.isNotBlank()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        analytics.startSession()
    }

    /**
     * Unlike onFirstViewAttach, this runs on every attach, so showSuccess is sent again each time
     * a view reattaches.
     */
    override fun attachView(view: SyncSettingsView?) {
        super.attachView(view)
        viewState.showSuccess()
    }

    override fun onSetupRequired() {
        presenterScope.launch {
            viewState.dismissActions()
            viewState.showLoading()
        }
    }

    override fun onTwoFactorEnabled() {
        presenterScope.launch {
            viewState.dismissActions()
            viewState.clearInput()
        }
    }

    override fun onError(message: String) {
        presenterScope.launch {
            viewState.dismissActions()
            viewState.showMessage(message)
        }
    }

    override fun onCountdownTick(secondsLeft: Int) {
        presenterScope.launch {
            viewState.dismissActions()
            // The remaining seconds reach showPageNumber unchanged, so 30 seconds left is passed
            // as 30.
            viewState.showPageNumber(secondsLeft)
        }
    }

    override fun onUnexpectedError() {
        presenterScope.launch {
            viewState.dismissActions()
            viewState.showUnexpectedError()
        }
    }

    companion object {}

    override fun onCancel() {
        presenterScope.launch {
            viewState.dismissActions()
            viewState.showError()
        }
    }
}
