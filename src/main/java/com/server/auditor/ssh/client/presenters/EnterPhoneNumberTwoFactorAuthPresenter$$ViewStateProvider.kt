/*
 * Supplies the view state for the two-factor phone number screen; the class below implements that
 * view by handing each call and its arguments to CommandViewState's state or once under a string
 * tag.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.EnterPhoneNumberTwoFactorAuthView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `EnterPhoneNumberTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = EnterPhoneNumberTwoFactorAuthViewState()
}

/**
 * Because it is both a CommandViewState and the view interface, this is the object the presenter's
 * viewState calls reach.
 */
class EnterPhoneNumberTwoFactorAuthViewState :
    CommandViewState<EnterPhoneNumberTwoFactorAuthView>(), EnterPhoneNumberTwoFactorAuthView {
    override fun initView() = state("initView") { it.initView() }
    /**
     * showLoading and onHideLoading share the tag "loading", and showProgress and hideProgress
     * share "progress", so each pair uses one tag rather than two.
     */
    override fun showLoading() = state("loading") { it.showLoading() }
    override fun onHideLoading() = state("loading") { it.onHideLoading() }
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    override fun showCodeSent() = once("showCodeSent") { it.showCodeSent() }
    override fun showErrorMessage(message: String) = once("showErrorMessage") { it.showErrorMessage(message) }
    override fun navigateBack() = once("navigateBack") { it.navigateBack() }
}
