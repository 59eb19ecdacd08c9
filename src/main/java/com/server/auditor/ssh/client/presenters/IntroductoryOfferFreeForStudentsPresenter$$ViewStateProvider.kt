/*
 * Supplies IntroductoryOfferFreeViewState for the free-for-students offer screen; each view call
 * is forwarded to CommandViewState with its arguments captured in a lambda. The four button
 * setters and showServiceUnavailable go through state, and every other call goes through once.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.IntroductoryOfferFreeView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `IntroductoryOfferFreeForStudentsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = IntroductoryOfferFreeViewState()
}

/**
 * Each tag here is the method's own name, so no two methods share a tag.
 */
class IntroductoryOfferFreeViewState : CommandViewState<IntroductoryOfferFreeView>(), IntroductoryOfferFreeView {
    override fun setPrimaryButtonEnabled(isEnabled: Boolean) = state("setPrimaryButtonEnabled") { it.setPrimaryButtonEnabled(isEnabled) }
    override fun setSecondaryButtonEnabled(isEnabled: Boolean) = state("setSecondaryButtonEnabled") { it.setSecondaryButtonEnabled(isEnabled) }
    override fun setPrimaryButtonState(state: ProgressButton.ButtonState) = state("setPrimaryButtonState") { it.setPrimaryButtonState(state) }
    override fun setSecondaryButtonState(state: ProgressButton.ButtonState) = state("setSecondaryButtonState") { it.setSecondaryButtonState(state) }
    override fun finishWithResult(resultCode: Int) = once("finishWithResult") { it.finishWithResult(resultCode) }
    override fun openLinkGithubAccount(email: String) = once("openLinkGithubAccount") { it.openLinkGithubAccount(email) }
    override fun showUnexpectedError() = once("showUnexpectedError") { it.showUnexpectedError() }
    override fun showServiceUnavailableScreen() = once("showServiceUnavailableScreen") { it.showServiceUnavailableScreen() }
    override fun openNetworkErrorScreen() = once("openNetworkErrorScreen") { it.openNetworkErrorScreen() }
    /**
     * showServiceUnavailableScreen above uses once, while this one goes through state, even though
     * both names speak of the service being unavailable.
     */
    override fun showServiceUnavailable() = state("showServiceUnavailable") { it.showServiceUnavailable() }
    override fun showAccessDenied() = once("showAccessDenied") { it.showAccessDenied() }
    /**
     * The granted offer object is captured in the lambda and passed on unchanged.
     */
    override fun showIntroductoryOfferGranted(introductoryOfferGranted: IntroductoryOfferGranted) =
        once("showIntroductoryOfferGranted") { it.showIntroductoryOfferGranted(introductoryOfferGranted) }
}
