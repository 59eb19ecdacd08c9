/*
 * Relays a key export's outcome to the editor view: each callback launches a coroutine in the
 * presenter's scope to show save-to-file success or failure.
 */
package com.server.auditor.ssh.client.presenters.sshkey

import keys.KeyExporter
import kotlinx.coroutines.launch
import moxy.presenterScope

class KeySaveCallback internal constructor(
    private val presenter: EditSshKeyPresenter,
) : KeyExporter.ExportCallback {

    override fun onError() {
        presenter.presenterScope.launch {
            presenter.viewState.showSaveToFileFailed()
        }
    }

    override fun onSuccess() {
        presenter.presenterScope.launch {
            presenter.viewState.showSavedToFile()
        }
    }
}
