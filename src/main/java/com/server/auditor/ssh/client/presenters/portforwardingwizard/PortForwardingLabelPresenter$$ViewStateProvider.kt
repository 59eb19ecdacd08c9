/*
 * Supplies Moxy with the view state for the label step. PortForwardingLabelPresenterViewState
 * implements PortForwardingLabelView by passing each call to command() with a tag and a lambda
 * that makes the same call on a view.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingLabelView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingLabelPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingLabelPresenterViewState()
}

/** Records the presenter's PortForwardingLabelView calls for the attached and later views. */
class PortForwardingLabelPresenterViewState : CommandViewState<PortForwardingLabelView>(), PortForwardingLabelView {
    override fun setForwardingTitles(titleRes: Int, defaultLabelRes: Int) = command("setForwardingTitles") { it.setForwardingTitles(titleRes, defaultLabelRes) }
    /**
     * finishLabelInput and showLabelValidationError take once = true; the titles and the save flag
     * use the default.
     */
    override fun finishLabelInput() = command("finishLabelInput", once = true) { it.finishLabelInput() }
    override fun showLabelValidationError() = command("showLabelValidationError", once = true) { it.showLabelValidationError() }
    override fun setSaveEnabled(isEnabled: Boolean) = command("setSaveEnabled") { it.setSaveEnabled(isEnabled) }
}
