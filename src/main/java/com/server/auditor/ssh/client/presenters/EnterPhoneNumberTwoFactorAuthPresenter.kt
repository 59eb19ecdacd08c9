/*
 * Drives the phone-number step of two-factor authentication. The view submits a number, and the
 * presenter shows progress and passes the number, with the constructor token, to an interactor.
 * The interactor is given this presenter as its callback. Each callback override hides the
 * progress indicator and then updates the view with a code-sent notice, an error, a hidden loading
 * state or navigation back. All view updates run in coroutines on presenterScope.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics
import sync.auth.TwoFactorApi
import com.server.auditor.ssh.client.contracts.EnterPhoneNumberTwoFactorAuthView
import app.di.ServiceLocator
import interactors.EnterPhoneNumberInteractor
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class EnterPhoneNumberTwoFactorAuthPresenter(private val token: String) :
    MvpPresenter<EnterPhoneNumberTwoFactorAuthView>(), EnterPhoneNumberInteractor.Callback {

    private val analytics = AvoAnalytics.getInstance()
    /**
     * Passing this as the callback means the interactor's results reach the view only through the
     * overrides below.
     */
    private val interactor = EnterPhoneNumberInteractor(
        TwoFactorApi(
            ServiceLocator.instance.syncApiClientFactory,
            ServiceLocator.instance.ioDispatcher
        ),
        this
    )

    override fun resendCode(token: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showCodeSent()
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.showErrorMessage(message)
        }
    }

    override fun hideLoading() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.onHideLoading()
        }
    }

    override fun goBack() {
        presenterScope.launch {
            viewState.hideProgress()
            viewState.navigateBack()
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            analytics.sendEnterPhoneNumberScreenShownEvent()

            viewState.initView()
        }
    }

    fun showLoading() {
        presenterScope.launch {
            viewState.showLoading()
        }
    }

    fun submitPhoneNumber(phoneValue: String) {
        presenterScope.launch {
            // Progress is shown before the request, and every callback override hides it again,
            // whatever the outcome.
            viewState.showProgress()
            interactor.submitPhoneNumber(phoneValue, token)
        }
    }

}
