package com.server.auditor.ssh.client.contracts.vaults

import app.vault.ui.ListItem
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for VaultsFilterView: each call is recorded, then forwarded to the attached
 * views. The list and its row state keep their newest call; closing, reloading and links run once.
 */
class VaultsFilterViewState : MvpViewState<VaultsFilterView>(), VaultsFilterView {

    private fun command(
        tag: String,
        strategy: Class<out StateStrategy>,
        call: (VaultsFilterView) -> Unit
    ) {
        val command = object : ViewCommand<VaultsFilterView>(tag, strategy) {
            override fun apply(mvpView: VaultsFilterView) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(call)
        viewCommands.afterApply(command)
    }

    override fun bindActions() =
        command("bindActions", AddToEndSingleStrategy::class.java) { it.bindActions() }

    override fun showVaults(vaults: List<ListItem>) =
        command("showVaults", AddToEndSingleStrategy::class.java) { it.showVaults(vaults) }

    override fun updateRowsCollapsed() =
        command("updateRows", AddToEndSingleStrategy::class.java) { it.updateRowsCollapsed() }

    override fun updateRowsExpanded() =
        command("updateRows", AddToEndSingleStrategy::class.java) { it.updateRowsExpanded() }

    override fun dismissView() =
        command("dismissView", OneExecutionStateStrategy::class.java) { it.dismissView() }

    override fun applyFilter() =
        command("applyFilter", OneExecutionStateStrategy::class.java) { it.applyFilter() }

    override fun reloadPresenter() =
        command("reloadPresenter", OneExecutionStateStrategy::class.java) { it.reloadPresenter() }

    override fun openVaultsLink() =
        command("openVaultsLink", OneExecutionStateStrategy::class.java) { it.openVaultsLink() }

    override fun openSettings() =
        command("openSettings", OneExecutionStateStrategy::class.java) { it.openSettings() }
}
