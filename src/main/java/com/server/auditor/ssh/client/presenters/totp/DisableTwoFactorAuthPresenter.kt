/*
 * Drives the screen that turns off two-factor authentication for a given token. The presenter
 * keeps the entered code and builds a TwoFactorDisabler from ServiceLocator parts and the
 * insensitive key-value repository, registering itself as the callback. disableTwoFactor shows
 * progress and hands over the code and token. Each outcome callback hides progress and shows a
 * matching view state. Typing a code clears the error and toggles the submit button. Every view
 * update goes through presenterScope.
 */
package com.server.auditor.ssh.client.presenters.totp

import app.account.TwoFactorDisabler
import sync.auth.TwoFactorRepository
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.DisableTwoFactorAuthView
import app.di.ServiceLocator
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class DisableTwoFactorAuthPresenter @JvmOverloads constructor(
    private val token: String
) : MvpPresenter<DisableTwoFactorAuthView>(), TwoFactorDisabler.Callback {
    /**
     * Starts empty and changes only through onCodeEntered. disableTwoFactor sends whatever value
     * is held at that moment.
     */
    private var code: String = ""
    /**
     * Created once per presenter. Passing this makes results arrive through the overridden
     * callback methods below.
     */
    private val disableInteractor = ServiceLocator.let {
        TwoFactorDisabler(
            TwoFactorRepository(
                it.syncApiClientFactory,
                it.ioDispatcher
            ),
            AppStorage.getInstance().insensitiveKeyValueRepository,
            this
        )
    }

    /**
     * Both "" and "   " give false, while "123" gives true.
     */
    private fun hasValidCode() = code.isNotEmpty() && code.isNotBlank()

    override fun onTwoFactorDisabled() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showTwoFactorDisabled()
        }
    }

    override fun onError(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showError(message)
        }
    }

    /**
     * initView runs on every attach, including reattaches, while onFirstViewAttach runs only once.
     */
    override fun attachView(view: DisableTwoFactorAuthView) {
        super.attachView(view)
        viewState.initView()
    }

    fun showCodeEntry() {
        presenterScope.launch {
            viewState.showCodeEntry()
        }
    }

    /**
     * Progress is shown before the call, and each result callback hides it again.
     */
    fun disableTwoFactor() {
        presenterScope.launch {
            viewState.showProgress()
            disableInteractor.disableTwoFactor(code, token)
        }
    }

    override fun onDisableFailed() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showDisableFailed()
        }

    }

    override fun onCodeError(errorCode: Int) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showCodeError(errorCode)
        }
    }

    fun onCodeResent() {
        presenterScope.launch {
            viewState.showCodeResent()
        }
    }

    override fun onNetworkError() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showNetworkError()
        }
    }

    override fun onAuthFailed() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showAuthError()
        }
    }

    /**
     * The stored code is replaced and any shown error is cleared. Submit is then enabled only for
     * non-blank text, so entering "" disables it.
     */
    fun onCodeEntered(code: String) {
        presenterScope.launch {
            this@DisableTwoFactorAuthPresenter.code = code
            viewState.showError(null)
            viewState.setSubmitEnabled(hasValidCode())
        }
    }

    override fun onReauthRequired() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showReauthRequired()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showInitialState()
    }

    companion object
}
