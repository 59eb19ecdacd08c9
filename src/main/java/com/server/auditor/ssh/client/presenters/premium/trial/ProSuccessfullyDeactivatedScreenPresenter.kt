/*
 * Presenter for the post-deactivation screen: first attach makes the view observe events, and
 * confirming clears the key-value store, then closes the screen.
 */
package com.server.auditor.ssh.client.presenters.premium.trial

import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.ProSuccessfullyDeactivatedView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.trialpromo.KeyValueStore

class ProSuccessfullyDeactivatedScreenPresenter : MvpPresenter<ProSuccessfullyDeactivatedView>() {

    private val keyValueStore: KeyValueStore = KeyValueStore(
        AppStorage.getInstance().getInsensitiveKeyValueRepository()
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.observeEvents()
    }

    fun onClose() {
        // no-op
    }

    fun onDeactivationConfirmed() {
        presenterScope.launch {
            // The store is cleared before closeScreen, so it is already empty by the time the
            // screen closes.
            keyValueStore.clear()
            viewState.closeScreen()
        }
    }
}
