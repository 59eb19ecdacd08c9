package com.server.auditor.ssh.client.contracts.views

import com.server.auditor.ssh.client.presenters.QuickImportDesktopPromoScreenPresenter
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpView

/** The view of the desktop quick-import promo: its import and action buttons and the promo's state. */
interface SshKeyHostsCallbacks : MvpView {
    fun initView()
    fun setImportButtonState(state: ProgressButton.ButtonState)
    fun showImportState(command: QuickImportDesktopPromoScreenPresenter.ViewCommand)
    fun setActionButtonState(state: ProgressButton.ButtonState)
    fun startAction()
    fun closeScreen()
}
