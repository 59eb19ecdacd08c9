package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpView

/** The desktop-app promo of Backup & Sync: its sync and backup buttons and what they started. */
interface BackUpAndSyncDesktopPromoView : MvpView {
    fun initView()
    fun showPromo()
    fun showSyncRequested()
    fun showSyncStarted()
    fun showSyncFinished()
    fun showErrorMessage(errorMessage: String)
    fun showBackupStarted()
    fun updateSyncButtonState(state: ProgressButton.ButtonState)
    fun updateBackupButtonState(state: ProgressButton.ButtonState)
}
