/*
 * Shows the vaults a host or group can be moved or copied into, or picked from the edit form, and
 * tracks which one the user chose. On first attach it loads vaults into the shared `vaults` list,
 * wrapping each as a selectable item and then adding an optional upgrade item and a filter header.
 * Selecting a vault writes its folderId into the shared `vaultFlowData` and rebuilds that list
 * with new selection flags. `selectVault` relies on `onFirstViewAttach` having filled `vaults`;
 * before that it rebuilds an empty list.
 */
package com.server.auditor.ssh.client.presenters.vaults

import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract.FlowType
import app.cache.BillingProvider
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.vaults.VaultsSelectorView
import app.db.lastconnection.VaultEntity
import app.sync.FilterSettingsStore
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import vault.FilterPreferenceRepository
import app.selection.HostGroupSelection
import app.vault.ui.FilterHeaderItem
import app.vault.ui.KeyPromptChecker
import app.vault.ui.ListItem
import app.vault.ui.PromotionType
import app.vault.ui.UpgradeItem
import app.vault.ui.VaultSelectorItem

class VaultsSelectorPresenter(private val vaultFlowData: HostGroupSelection) : MvpPresenter<VaultsSelectorView>() {
    /**
     * Filled on first attach and rebuilt on each selection, and this same instance is handed to
     * `showVaults` every time.
     */
    private val vaults = mutableListOf<ListItem>()
    private val settings = AppStorage.getInstance()
    private val keyValueStore = FilterSettingsStore(settings.insensitiveKeyValueRepository)
    private val dispatcher = BillingProvider.getInstance()
    private val vaultsInteractor = FilterPreferenceRepository(dispatcher)

    private fun getFlowType(): FlowType {
        return when {
            vaultFlowData.isEditForm -> FlowType.EDIT_FORM
            // Exact string match; any other action outside the edit form counts as copy.
            vaultFlowData.action == "Move" -> FlowType.MOVE_IN_CONTEXT_MENU
            else -> FlowType.COPY_IN_CONTEXT_MENU
        }
    }


    private fun getFlowFolderId(): Long? {
        return vaultFlowData.folderId
    }

    private fun VaultEntity.isOwnedVault(): Boolean {
        // Any role other than exactly "Member" counts as owned, so only members are kept from
        // selecting that vault.
        return role != "Member"
    }

    private fun isLocalOnly(): Boolean {
        return keyValueStore.isLocalOnly()
    }

    private suspend fun loadVaults(): List<ListItem> {
        // With show-all on, local vaults are used without fetching; otherwise the repository's
        // suspend fetch supplies them.
        val vaults = if (keyValueStore.isShowAll()) {
            vaultsInteractor.localVaults
        } else {
            vaultsInteractor.fetchVaults()
        }
        return buildVaultItems(vaults)
    }

    private fun isSyncButtonVisible(): Boolean {
        // Needs the sync filter enabled, sync available and local-only mode off; any one failing
        // hides the button.
        return isSyncEnabled() && !isLocalOnly()
    }

    private fun isSyncEnabled(): Boolean {
        return keyValueStore.isSyncFilterEnabled() && AppStorage.getInstance().isSyncAvailable
    }

    private suspend fun buildVaultItems(vaultEntities: List<VaultEntity>): List<ListItem> {
        val isShowAll = keyValueStore.isShowAll()
        val flowFolderId = getFlowFolderId()
        val canUserSelectVault = when {
            // A folderId of -1 makes every owned vault selectable; otherwise, e.g. folderId 5 or
            // null, the key-prompt check for that id decides.
            flowFolderId == -1L -> true
            else -> KeyPromptChecker(dispatcher).shouldPromptForKey(getFlowFolderId())
        }
        // A vault is preselected when its folderId equals the flow's folder, and enabled only when
        // selection is allowed and the vault is owned.
        return vaultEntities.map {
            when {
                // In show-all mode the local-only vault is enabled but never preselected, and
                // carries the team promotion, so tapping it opens the promotion instead of
                // selecting.
                isShowAll && (it == FilterPreferenceRepository.getLocalOnlyVault()) -> {
                    VaultSelectorItem(BillingProvider.getDisplayName(it), it, false, true, PromotionType.TeamPromotion.INSTANCE)
                }
                else -> VaultSelectorItem(BillingProvider.getDisplayName(it), it, it.folderId == getFlowFolderId(), canUserSelectVault && it.isOwnedVault(), null)
            }
        }.run {
            mutableListOf<ListItem>().apply {
                addAll(this@run)
                // The upgrade item is added only outside show-all mode with sync available. The
                // filter header is always appended last, unfiltered.
                if (!isShowAll && AppStorage.getInstance().isSyncAvailable) {
                    add(UpgradeItem(isSyncButtonVisible()))
                }
                add(FilterHeaderItem(false))
            }
        }
    }

    fun onVaultsChanged() {
        presenterScope.launch {
            AvoAnalytics.getInstance().anonymousVaultsListScreen(getFlowType())
            if (isSyncButtonVisible()) {
                viewState.showSyncButton()
            } else {
                viewState.hideSyncButton()
            }
        }
    }

    fun selectVault(selectedVaultContainer: VaultSelectorItem) {
        presenterScope.launch {
            // Promotion items leave the selection and `currentFolderId` untouched.
            if (selectedVaultContainer.promotionType == PromotionType.TeamPromotion.INSTANCE) {
                viewState.showTeamPromotion()
            } else {
                // Set before mapping so the filter header check below compares against the new
                // choice.
                vaultFlowData.currentFolderId = selectedVaultContainer.vault.folderId
                val updatedVaults = vaults
                    .map {
                        when (it) {
                            is VaultSelectorItem -> {
                                // Several items sharing the chosen folderId would all be marked
                                // selected.
                                val isSelected = when (it.promotionType) {
                                    PromotionType.TeamPromotion.INSTANCE -> false
                                    else -> it.vault.folderId == selectedVaultContainer.vault.folderId
                                }
                                it.copy(it.displayName, it.vault, isSelected, it.isEnabled, it.promotionType)
                            }
                            is FilterHeaderItem -> {
                                // Example: move flow from folder 3, user picks folder 7, so the
                                // header is filtered; picking 3 again clears it.
                                val isFiltered = when {
                                    vaultFlowData.isMoveFlow && vaultFlowData.currentFolderId != vaultFlowData.folderId -> true
                                    else -> false
                                }
                                // The header is changed in place and the same object kept in the
                                // list.
                                it.setFiltered(isFiltered)
                                it
                            }
                            else -> it
                        }
                    }
                // `updatedVaults` is a separate list built from `vaults`, so clearing first does
                // not lose it.
                vaults.clear()
                vaults.addAll(updatedVaults)
                viewState.showVaults(vaults)
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            // Loading is shown before the suspend load; `showVaults` replaces it once items are
            // ready.
            viewState.showLoading()
            vaults.clear()
            vaults.addAll(loadVaults())
            viewState.showVaults(vaults)
        }
    }
}
