package com.server.auditor.ssh.client.contracts.vaults

import app.vault.ui.ListItem
import moxy.MvpView

/** The vault selector sheet: the vaults to move or copy to. */
interface VaultsSelectorView : MvpView {
    fun showLoading()
    fun showVaults(vaults: List<ListItem>)
    fun showSyncButton()
    fun hideSyncButton()
    fun showTeamPromotion()
}
