/*
 * Supplies Moxy with the view state for the variable creation screen. CreateVariableViewState
 * implements ProgressView2 by routing each call through CommandViewState under a key equal to the
 * method's name.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.ProgressView2
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `CreateVariablePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CreateVariableViewState()
}

class CreateVariableViewState : CommandViewState<ProgressView2>(), ProgressView2 {
    /**
     * Keyboard hiding, errors, messages and identity go through once.
     */
    override fun hideKeyboard() = once("hideKeyboard") { it.hideKeyboard() }
    override fun showError(errorResId: String) = once("showError") { it.showError(errorResId) }
    override fun showMessage(message: String) = once("showMessage") { it.showMessage(message) }
    override fun showIdentity(cipherParts: Pair<String, String>) = once("showIdentity") { it.showIdentity(cipherParts) }
    /**
     * The three boolean setters go through state, each under its own key, so setting one flag
     * leaves the other two as they are.
     */
    override fun setSaveEnabled(value: Boolean) = state("setSaveEnabled") { it.setSaveEnabled(value) }
    override fun setProgressVisible(value: Boolean) = state("setProgressVisible") { it.setProgressVisible(value) }
    override fun setBackVisible(value: Boolean) = state("setBackVisible") { it.setBackVisible(value) }
}
