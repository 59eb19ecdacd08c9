/*
 * Forwards choices from a port forwarding type screen to a Moxy view state, and every method
 * launches a coroutine in presenterScope so view commands run within the presenter's lifecycle
 * scope. Type options arrive as integer codes: 0 is local, 1 is remote and 2 is dynamic. Any other
 * code falls through the when blocks and sends no view command. Creating a rule makes a random
 * UUID that links its analytics events to the editor screen opened for it. On first attach the
 * view is initialised and the local type hint is shown.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import app.vault.ui.VaultRepositoryHolder
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView2
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.selection.HostGroupSelection
import app.analytics.AnalyticsProperties.ActionType
import app.analytics.AnalyticsProperties.EntityType
import app.analytics.AnalyticsProperties.FormSource
import app.analytics.AnalyticsProperties.PersonalStatus
import app.analytics.AnalyticsProperties.ScreenName
import app.analytics.AnalyticsProperties.VaultType
import app.analytics.AvoAnalytics
import java.util.UUID

class PortForwardingTypeSelectorPresenter : MvpPresenter<PortForwardingWizardView2>() {

    companion object

    /**
     * Analytics singleton fetched once at construction and reused by createNewRule.
     */
    private val manager = AvoAnalytics.getInstance()

    fun reportLoaded() {
        presenterScope.launch {
            viewState.showLoaded()
        }
    }

    /**
     * Codes outside 0..2 are ignored without error.
     */
    fun openTypeOption(option: Int) {
        presenterScope.launch {
            when (option) {
                0 -> viewState.openLocalTypeOption()
                1 -> viewState.openRemoteTypeOption()
                2 -> viewState.openDynamicTypeOption()
            }
        }
    }

    fun notifyRuleSaved() {
        presenterScope.launch {
            viewState.showRuleSaved()
        }
    }

    fun selectPortForwardingType(type: Int) {
        presenterScope.launch {
            // Reported before the code is checked, so an out-of-range type still sends this event
            // but no selectType call.
            AvoAnalytics.getInstance().reportPortForwardingTypeSelected()
            when (type) {
                0 -> viewState.selectType(0)
                1 -> viewState.selectType(1)
                2 -> viewState.selectType(2)
            }
        }
    }

    fun showTypeHint(type: Int) {
        presenterScope.launch {
            when (type) {
                0 -> viewState.showLocalTypeHint()
                1 -> viewState.showRemoteTypeHint()
                2 -> viewState.showDynamicTypeHint()
            }
        }
    }

    fun createNewRule() {
        presenterScope.launch {
            // The same id goes to the entity event, the screen-opened event and the editor, and
            // each call yields a fresh one.
            val ruleId = UUID.randomUUID().toString()
            manager.reportEntityEvent(
                trackingevents.EntityActionEvent(
                    ActionType.CREATE,
                    FormSource.EDIT_FORM,
                    EntityType.PORT_FORWARDING_RULE,
                    ruleId,
                    PersonalStatus.NOT_MINUSPERSONAL,
                    VaultType.PERSONAL,
                ),
            )
            manager.reportPortForwardingRuleCreation()
            manager.reportScreenOpened(
                ScreenName.EDIT_PORT_FORWARDING,
                ruleId,
            )
            // The editor starts with no linked entities.
            viewState.openRuleEditor(
                entities = emptyList(),
                ruleId = ruleId,
            )
        }
    }

    fun showRuleId(ruleId: Long?) {
        presenterScope.launch {
            viewState.showRule(ruleId)
        }
    }

    fun showVaultData(vaultFlowData: HostGroupSelection) {
        presenterScope.launch {
            // Both calls get the vault chosen in the selection, with setup sent before update.
            viewState.setupVault(vaultFlowData.selectedVault())
            viewState.updateVault(vaultFlowData.selectedVault())
        }
    }

    fun loadRules() {
        presenterScope.launch {
            viewState.showKeys(VaultRepositoryHolder.getAllKeys())
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            // The view is initialised before the first hint is sent, and the local hint stays
            // until showTypeHint sends another.
            viewState.initView()
            viewState.showLocalTypeHint()
        }
    }
}
