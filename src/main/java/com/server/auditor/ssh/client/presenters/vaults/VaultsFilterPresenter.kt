/*
 * Presents a filterable list of vaults and keeps the user's vault selection in step with storage,
 * the view and the vault menu. On first attach it loads the vaults, wraps each in a list item, may
 * add an upgrade item, and keeps the result in a shared list. Toggling a vault changes the
 * selected flag on the item, saves it through the repository, redraws the shared list, and then
 * tells the view and the menu. The first attach has to finish filling the list before toggles and
 * selection counts mean anything.
 */
package com.server.auditor.ssh.client.presenters.vaults

import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract
import app.cache.BillingProvider
import app.db.lastconnection.VaultEntity
import app.hostmenu.VaultFilterMenu
import app.sync.FilterSettingsStore
import app.vault.ui.FilterHeaderItem
import app.vault.ui.ListItem
import app.vault.ui.PromotionType
import app.vault.ui.UpgradeItem
import app.vault.ui.VaultFilterContainer
import app.vault.ui.VaultSelectorItem
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.vaults.VaultsFilterView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import vault.FilterPreferenceRepository

class VaultsFilterPresenter(
    private val isReadOnly: Boolean
) : MvpPresenter<VaultsFilterView>() {

    /**
     * Filled in onFirstViewAttach and redrawn after each toggle; countActiveFilters reads its
     * selection state.
     */
    private val filters = mutableListOf<ListItem>()
    private val appSettings = AppStorage.getInstance()
    private val filterStorage = FilterSettingsStore(appSettings.insensitiveKeyValueRepository)
    private val productPolicy: BillingProvider = BillingProvider.getInstance()
    private val filterRepository: FilterPreferenceRepository =
        FilterPreferenceRepository(productPolicy)

    companion object

    // A selected vault may only be deselected while it is not the last selected one.
    private fun isFilterAllowed(
        isCurrentlyActive: Boolean
    ): Boolean = !isCurrentlyActive || countActiveFilters() != 1

    /**
     * Only vault items count, and only when selected, so header and upgrade items never count. For
     * example, three containers with two selected gives 2.
     */
    private fun countActiveFilters(): Int = filters
        .count { item ->
            when (item) {
                is VaultFilterContainer -> item.vault.isSelected
                is VaultSelectorItem -> item.vault.isSelected
                is UpgradeItem, is FilterHeaderItem -> false
                else -> false
            }
        }

    private fun isStorageLocked(): Boolean = filterStorage.isLocked()

    private suspend fun loadFilterList(): List<ListItem> {
        // Whether isTalmeLio holds decides which repository call supplies the vaults.
        val vaults = if (filterStorage.isTalmeLio()) {
            filterRepository.getVaults()
        } else {
            filterRepository.loadVaults()
        }
        return buildFilterItems(vaults)
    }

    /**
     * Shows the upgrade banner only when pro features are on and storage is not locked.
     */
    private fun canShowUpgradeBanner(): Boolean =
        hasProFeatures() && !isStorageLocked()

    private fun hasProFeatures(): Boolean =
        filterStorage.isFeatureEnabled() && AppStorage.getInstance().isLoggedIn()

    private fun updateFilterSummary() {
        if (isReadOnly) return
        // Expanded rows when exactly one vault is selected; collapsed when none or several are.
        if (countActiveFilters() == 1) {
            viewState.updateRowsExpanded()
        } else {
            viewState.updateRowsCollapsed()
        }
    }

    fun showFilterScreen() {
        presenterScope.launch {
            AvoAnalytics.getInstance().trackUpgradeOpened(KeyActionsContract.UpgradeSource.VAULTS_FILTER)
            // The analytics event is sent first, whichever screen then opens.
            if (canShowUpgradeBanner()) {
                viewState.openVaultsLink()
            } else {
                viewState.openSettings()
            }
        }
    }

    fun hideFilterPanel() {
        presenterScope.launch {
            viewState.applyFilter()
        }
    }

    fun toggleFilter(vaultFilterContainer: VaultFilterContainer) {
        presenterScope.launch {
            // A team promotion item opens settings instead of toggling, and nothing is saved.
            if (vaultFilterContainer.promotionType == PromotionType.TeamPromotion.INSTANCE) {
                viewState.openSettings()
                return@launch
            }

            val currentState = vaultFilterContainer.vault.isSelected
            // If the item is selected and another is too (count 2), it becomes false. If it is the
            // last selected one (count 1), it stays true. An unselected item always becomes true.
            val newState = if (isFilterAllowed(currentState) && currentState) {
                false
            } else {
                true
            }

            // The change is made in place, so the redraw and count below only see it if this
            // container is held in filters.
            vaultFilterContainer.vault.isSelected = newState
            val vaultId = vaultFilterContainer.vault.id
            filterRepository.setVaultSelected(vaultId, newState)
            viewState.showVaults(filters)
            updateFilterSummary()
            notifyFiltersUpdated()
            VaultFilterMenu.companion.notifySelectedVaults(vaultFilterContainer.vault.id, newState)
        }
    }

    private fun buildFilterItems(vaults: List<VaultEntity>): List<ListItem> {
        val isTeamStorage = filterStorage.isTalmeLio()
        // One container per vault; only the vault equal to promotedVault gets the team promotion,
        // and only when isTalmeLio holds.
        val items: MutableList<ListItem> = vaults.mapTo(mutableListOf()) { vault ->
            if (isTeamStorage && vault == FilterPreferenceRepository.promotedVault()
            ) {
                VaultFilterContainer(
                    BillingProvider.getVaultDetails(vault),
                    vault,
                    PromotionType.TeamPromotion.INSTANCE
                )
            } else {
                VaultFilterContainer(
                    BillingProvider.getVaultDetails(vault),
                    vault,
                    null
                )
            }
        }
        // The upgrade item is added only when isTalmeLio is false and the user is logged in.
        if (isTeamStorage || !AppStorage.getInstance().isLoggedIn()) {
            return items
        }
        items.add(UpgradeItem(canShowUpgradeBanner()))
        return items
    }

    private fun notifyFiltersUpdated() {
        presenterScope.launch {
            // Runs in its own coroutine, after the toggle coroutine's steps are queued.
            viewState.reloadPresenter()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.bindActions()
            // Clearing first stops a second run from duplicating items.
            filters.clear()
            filters.addAll(loadFilterList())
            viewState.showVaults(filters)
            updateFilterSummary()
        }
    }
    
}
