/*
 * Supplies Moxy with the view state for the vault selector. Unlike the view states beside it,
 * VaultsSelectorPresenterViewState uses CommandViewState's command helper rather than state or
 * once. It passes each call's name as the key, together with the lambda that repeats the call on a
 * view.
 */
package com.server.auditor.ssh.client.presenters.vaults

import app.vault.ui.ListItem
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.vaults.VaultsSelectorView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `VaultsSelectorPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = VaultsSelectorPresenterViewState()
}

/** Records the presenter's VaultsSelectorView calls for the attached and later views. */
class VaultsSelectorPresenterViewState : CommandViewState<VaultsSelectorView>(), VaultsSelectorView {
    override fun showLoading() = command("showLoading") { it.showLoading() }
    override fun showVaults(vaults: List<ListItem>) = command("showVaults") { it.showVaults(vaults) }
    override fun showSyncButton() = command("showSyncButton") { it.showSyncButton() }
    override fun hideSyncButton() = command("hideSyncButton") { it.hideSyncButton() }
    /**
     * Only showTeamPromotion passes once = true; the other four take the helper's default for that
     * flag.
     */
    override fun showTeamPromotion() = command("showTeamPromotion", once = true) { it.showTeamPromotion() }
}
