package com.server.auditor.ssh.client.contracts.vaults

import com.server.auditor.ssh.client.contracts.CommandViewState
import app.vault.ui.ListItem

/**
 * Moxy view state for VaultsFilterView: each call is recorded, then forwarded to the attached
 * views. The list and its row state keep their newest call; closing, reloading and links run once.
 */
class VaultsFilterViewState : CommandViewState<VaultsFilterView>(), VaultsFilterView {

    override fun bindActions() =
        state("bindActions") { it.bindActions() }

    override fun showVaults(vaults: List<ListItem>) =
        state("showVaults") { it.showVaults(vaults) }

    override fun updateRowsCollapsed() =
        state("updateRows") { it.updateRowsCollapsed() }

    override fun updateRowsExpanded() =
        state("updateRows") { it.updateRowsExpanded() }

    override fun dismissView() =
        once("dismissView") { it.dismissView() }

    override fun applyFilter() =
        once("applyFilter") { it.applyFilter() }

    override fun reloadPresenter() =
        once("reloadPresenter") { it.reloadPresenter() }

    override fun openVaultsLink() =
        once("openVaultsLink") { it.openVaultsLink() }

    override fun openSettings() =
        once("openSettings") { it.openSettings() }
}
