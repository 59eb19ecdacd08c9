/*
 * Commands the presenter of the free offer screen sends to its view: the enabled and progress
 * state of two buttons, the screen's result, the GitHub link step and the error outcomes.
 */
package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpView

/** The free-for-students offer screen: the student check, the free trial instead, and where each leads. */
interface IntroductoryOfferFreeView : MvpView {
    fun setPrimaryButtonEnabled(isEnabled: Boolean)
    fun setSecondaryButtonEnabled(isEnabled: Boolean)
    fun setPrimaryButtonState(state: ProgressButton.ButtonState)
    fun setSecondaryButtonState(state: ProgressButton.ButtonState)
    fun finishWithResult(resultCode: Int)
    fun openLinkGithubAccount(email: String)
    fun showUnexpectedError()
    fun showServiceUnavailableScreen()
    fun openNetworkErrorScreen()
    fun showServiceUnavailable()
    fun showAccessDenied()
    /**
     * Carries which offer was granted as an IntroductoryOfferGranted: a free trial, education, or
     * a purchase with its first charge date.
     */
    fun showIntroductoryOfferGranted(introductoryOfferGranted: IntroductoryOfferGranted)
}
