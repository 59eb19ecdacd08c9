/*
 * Declares every call a presenter makes on the port-forwarding rule form. The form switches
 * between the local, remote and dynamic layouts and fills its fields from text. It shows a help
 * error for each field and tracks loading and the Save button. A vault is chosen through a
 * selector and credentials sheets. The form can leave for the intermediate host selector, either
 * conflicts screen, a promotion or onboarding, or it can finish with a result.
 */
package com.server.auditor.ssh.client.contracts.portforwardingwizard

import app.selection.HostGroupSelection
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import moxy.MvpView

/** The port-forwarding rule form: its type, fields, errors, vault and the way out. */
interface PortForwardingRuleEditorView : MvpView {
    fun onViewReady()
    fun onReset()
    fun setTitleRes(resId: Int)
    fun setTypeTabsVisible(visible: Boolean)
    /**
     * tabIndex refers to the type tabs that setTypeTabsVisible shows or hides. The choice of
     * layout is made separately, through the three show*Mode calls.
     */
    fun selectTab(tabIndex: Int)
    fun setDescriptionImagesVisible(visible: Boolean)
    fun showLocalMode()
    fun showRemoteMode()
    fun showDynamicMode()
    fun showLabel(label: String)
    /**
     * Ports are passed as strings the caller has already formatted, not as numbers.
     */
    fun setLocalPort(portValue: String)
    fun setBindAddress(bindAddress: String)
    fun setDestinationAddress(destinationAddress: String)
    fun setDestinationPort(destinationPortValue: String)
    fun setIntermediateHost(intermediateHostData: String)
    fun clearHost()
    fun setHostHintVisible(visible: Boolean)
    /**
     * Each field error takes a nullable HelpItem, so the type lets these calls be made without an
     * error item.
     */
    fun setDestinationPortError(errorMessage: HelpItem?)
    fun showHostError(errorMessage: HelpItem?)
    fun showIntermediateHostError(errorMessage: HelpItem?)
    fun showLocalPortError(errorMessage: HelpItem?)
    fun showBindAddressError(errorMessage: HelpItem?)
    fun setSaveEnabled(enabled: Boolean)
    fun setLoading(loading: Boolean)
    fun saveRule()
    fun confirmRemoteRule()
    fun setVaults(vaults: List<*>)
    fun setVaultSelection(id: Long?)
    fun showVaultSelector(visible: Boolean, vaultId: Long?)
    fun onVaultChosen(vaultId: Long?)
    fun selectVaultFlow(vaultFlowData: HostGroupSelection)
    fun showCredentialsSheet(vaultFlowData: HostGroupSelection)
    fun dismissCredentialsSheet(vaultId: Long?)
    fun dismissSheet(vaultId: Long?)
    fun dismissSheets()
    fun onHidden()
    fun openIntermediateHostSelector(wizardData: PortForwardingWizardData)
    fun openMultikeyPromotion()
    fun openTalmeLioOnboarding(portForwardingRule: RuleDBModel, analyticsFunnelId: String)
    /**
     * Both conflicts screens take the same five arguments. The caller decides which one opens.
     */
    fun openOrdinaryConflicts(
        vaultEntityId: Long,
        credentialsMode: String,
        conflictsParcel: Array<ConflictsArgData>,
        sourceParcel: Array<SourceEntitiesArgData>,
        vaultWizardId: String,
    )
    fun openPortForwardingConflicts(
        vaultEntityId: Long,
        credentialsMode: String,
        conflictsParcel: Array<ConflictsArgData>,
        sourceParcel: Array<SourceEntitiesArgData>,
        vaultWizardId: String,
    )
    fun finishIfNoBackStack()
    fun finishWithResult()
}
