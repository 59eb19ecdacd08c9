/*
 * Presenter for an update-info screen that works only through its view state: on first attach it
 * asks the view to initialize, then shows update success, update availability or no update when
 * asked, and closes the screen on dismiss. Each view call is launched in presenterScope.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.PublicKeysBinding
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.accounts.UpdateInfoStore
import app.di.ServiceLocator

class UpdateInfoPresenter : MvpPresenter<PublicKeysBinding>() {

    /**
     * The settings store is taken from the service locator once, when the presenter is created.
     */
    private val updateInfoStore: UpdateInfoStore = ServiceLocator.instance.appSettingsStore

    fun notifyUpdateResult(result: Int) {
        presenterScope.launch {
            when (result) {
                // Only result code 1001 gets a reaction; any other value launches a coroutine that
                // does nothing.
                1001 ->
                    viewState.showUpdateSuccess()
            }
        }
    }

    fun applyAvailability() {
        presenterScope.launch {
            // The flag is read each time this runs, so the view reflects availability at the
            // moment of the call.
            if (updateInfoStore.isUpdateAvailable) {
                viewState.showUpdateAvailable()
            } else {
                viewState.showNoUpdate()
            }
        }
    }

    fun onDismissClick() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initView()
        }
    }

}
