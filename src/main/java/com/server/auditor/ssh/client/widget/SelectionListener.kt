package com.server.auditor.ssh.client.widget

/**
 * Receives the outcome of VaultsFilterBottomSheet: the vault filter was applied, or the list
 * behind the sheet has to be loaded again.
 */
interface SelectionListener {

    fun onFilterApplied() = onVaultFilterChanged()

    fun onReloadRequested() = onVaultFilterChanged()

    fun onVaultFilterChanged() {}
}
