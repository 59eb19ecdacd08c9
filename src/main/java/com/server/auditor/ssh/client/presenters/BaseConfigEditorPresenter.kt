/*
 * Base for config editor presenters that put editing behind the app lock. A private editable flag
 * records whether editing was granted. Enabling or disabling goes through notifyEditState, which
 * tells the view to enable editing, disable it or request an unlock. Subclasses decide permission
 * through isEditAllowed and can read selectedId.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.ConfigEditorView
import app.lock.AppLockManager
import moxy.MvpPresenter
import moxy.presenterScope
import kotlinx.coroutines.launch

abstract class BaseConfigEditorPresenter<T: ConfigEditorView> : MvpPresenter<T>() {
    private var editable: Boolean = false
    private val settings = TermiusStorage.getInstance()
    private val passwordStorage = AppLockManager()
    protected var selectedId: Long? = null

    companion object

    protected abstract fun isEditAllowed(): Boolean
    /**
     * True when the app lock manager reports a lock change in the stored key-value settings. That
     * result forces an unlock request.
     */
    private fun checkKeyStorage(): Boolean {
        return passwordStorage.isAnyLockChanged(settings.keyValueStorage)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
    }

    /**
     * Resets the grant on each attach, so a returning view must pass the lock check again before
     * it can edit.
     */
    open fun attachConfigView(view: T) {
        super.attachView(view)
        editable = false
    }

    fun canEdit(): Boolean = isEditAllowed()

    fun selectId(id: Long?) {
        presenterScope.launch {
            selectedId = id
        }
    }

    /**
     * The flag is set before notifyEditState runs, so its editable check passes and this path
     * reaches onEditingEnabled without an unlock request.
     */
    fun enableEditing() {
        presenterScope.launch {
            editable = true
            notifyEditState(true)
        }
    }

    fun disableEditing() {
        presenterScope.launch {
            editable = false
            notifyEditState(false)
        }
    }

    fun notifyEditState(enabled: Boolean) {
        presenterScope.launch {
            if (enabled) {
                // Unlock is requested only when editing was not granted yet and the lock check demands it
                if (editable || !checkKeyStorage()) {
                    viewState.onEditingEnabled()
                } else {
                    viewState.requestUnlock()
                }
            } else {
                viewState.onEditingDisabled()
            }
        }
    }

    /**
     * Returns one bullet per character, so the mask keeps the password's length. An empty password
     * gives an empty string.
     */
    protected fun maskPassword(password: String): String {
        val mask = "•"
        val maskByYourWish = StringBuilder()
        for (i in password.indices) {
            maskByYourWish.append(mask)
        }
        return maskByYourWish.toString()
    }
}
