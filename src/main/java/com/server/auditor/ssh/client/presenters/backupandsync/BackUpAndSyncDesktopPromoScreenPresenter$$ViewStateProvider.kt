/*
 * Gives the desktop promo presenter a BackUpAndSyncDesktopPromoViewState. It implements the view
 * by routing each call through state or once, keyed by a string, with a lambda that repeats the
 * call. The promo and the sync and backup stages all pass "screen". The two button updates keep
 * separate keys, and only error messages go through once.
 */
package com.server.auditor.ssh.client.presenters.backupandsync

import com.server.auditor.ssh.client.contracts.BackUpAndSyncDesktopPromoView
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `BackUpAndSyncDesktopPromoScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call returns a new BackUpAndSyncDesktopPromoViewState.
     */
    override fun getViewState(): MvpViewState<out MvpView> = BackUpAndSyncDesktopPromoViewState()
}

class BackUpAndSyncDesktopPromoViewState : CommandViewState<BackUpAndSyncDesktopPromoView>(), BackUpAndSyncDesktopPromoView {
    override fun initView() = state("initView") { it.initView() }
    /**
     * showPromo, the three sync stages and showBackupStarted all share the "screen" key.
     */
    override fun showPromo() = state("screen") { it.showPromo() }
    override fun showSyncRequested() = state("screen") { it.showSyncRequested() }
    override fun showSyncStarted() = state("screen") { it.showSyncStarted() }
    override fun showSyncFinished() = state("screen") { it.showSyncFinished() }
    override fun showErrorMessage(errorMessage: String) = once("showErrorMessage") { it.showErrorMessage(errorMessage) }
    override fun showBackupStarted() = state("screen") { it.showBackupStarted() }
    /**
     * The sync and backup buttons use separate keys; each lambda captures the ButtonState passed
     * in.
     */
    override fun updateSyncButtonState(state: ProgressButton.ButtonState) = state("updateSyncButtonState") { it.updateSyncButtonState(state) }
    override fun updateBackupButtonState(state: ProgressButton.ButtonState) = state("updateBackupButtonState") { it.updateBackupButtonState(state) }
}
