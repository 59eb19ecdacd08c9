/*
 * Declares the calls VaultsFilterViewState records: actions, the vault list and row expansion,
 * plus dismissing, applying, reloading, links and settings.
 */
package com.server.auditor.ssh.client.contracts.vaults

import app.vault.ui.ListItem
import moxy.MvpView

/** The vault filter sheet, as VaultsFilterPresenter drives it. */
interface VaultsFilterView : MvpView {
    fun bindActions()
    fun showVaults(vaults: List<ListItem>)
    fun updateRowsCollapsed()
    fun updateRowsExpanded()
    fun dismissView()
    fun applyFilter()
    fun reloadPresenter()
    fun openVaultsLink()
    fun openSettings()
}
