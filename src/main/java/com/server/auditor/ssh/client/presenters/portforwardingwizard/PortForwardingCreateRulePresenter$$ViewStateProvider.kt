/*
 * Supplies Moxy with the rule editor's view state. getViewState builds a new
 * PortForwardingCreateRulePresenterViewState on each call. That class implements
 * PortForwardingRuleEditorView by handing each call, under its own name, to CommandViewState's
 * command, so the presenter's viewState calls land here before reaching a view. Calls that set up
 * the form (title, tabs, fields, vaults, loading, Save) pass no once flag. Errors, navigation,
 * dismissals, saves and finishes pass once = true.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import app.selection.HostGroupSelection
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRuleEditorView
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import com.server.auditor.ssh.client.vaults.conflicts.SourceEntitiesArgData
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingCreateRulePresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * A fresh view state is built per call, so no recorded commands carry over from an earlier
     * one.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingCreateRulePresenterViewState()
}

/** Records the presenter's PortForwardingRuleEditorView calls for the attached and later views. */
class PortForwardingCreateRulePresenterViewState : CommandViewState<PortForwardingRuleEditorView>(), PortForwardingRuleEditorView {
    /**
     * Each command's name is the method's own name, and its lambda forwards the same arguments to
     * the view it is run on.
     */
    override fun onViewReady() = command("onViewReady") { it.onViewReady() }
    /**
     * onReset is the first of the one-shot commands: every one marked once below is an action or
     * an error, not part of the form's contents.
     */
    override fun onReset() = command("onReset", once = true) { it.onReset() }
    override fun setTitleRes(resId: Int) = command("setTitleRes") { it.setTitleRes(resId) }
    override fun setTypeTabsVisible(visible: Boolean) = command("setTypeTabsVisible") { it.setTypeTabsVisible(visible) }
    override fun selectTab(tabIndex: Int) = command("selectTab") { it.selectTab(tabIndex) }
    override fun setDescriptionImagesVisible(visible: Boolean) = command("setDescriptionImagesVisible") { it.setDescriptionImagesVisible(visible) }
    override fun showLocalMode() = command("showLocalMode") { it.showLocalMode() }
    override fun showRemoteMode() = command("showRemoteMode") { it.showRemoteMode() }
    override fun showDynamicMode() = command("showDynamicMode") { it.showDynamicMode() }
    override fun showLabel(label: String) = command("showLabel") { it.showLabel(label) }
    /**
     * The port setters take text: the presenter sends them only for ports above 0, so an unset
     * port leaves the field empty.
     */
    override fun setLocalPort(portValue: String) = command("setLocalPort") { it.setLocalPort(portValue) }
    override fun setBindAddress(bindAddress: String) = command("setBindAddress") { it.setBindAddress(bindAddress) }
    override fun setDestinationAddress(destinationAddress: String) = command("setDestinationAddress") { it.setDestinationAddress(destinationAddress) }
    override fun setDestinationPort(destinationPortValue: String) = command("setDestinationPort") { it.setDestinationPort(destinationPortValue) }
    /**
     * Carries the host's title, not its id: the presenter passes the title showHost looked up, or
     * an empty string.
     */
    override fun setIntermediateHost(intermediateHostData: String) = command("setIntermediateHost") { it.setIntermediateHost(intermediateHostData) }
    override fun clearHost() = command("clearHost", once = true) { it.clearHost() }
    /**
     * Visible while no intermediate host is set, or while the set id finds no host.
     */
    override fun setHostHintVisible(visible: Boolean) = command("setHostHintVisible") { it.setHostHintVisible(visible) }
    /**
     * The four error commands that follow take null to clear the error: the presenter sends null
     * whenever the matching field is edited or a host is picked.
     */
    override fun setDestinationPortError(errorMessage: HelpItem?) = command("setDestinationPortError", once = true) { it.setDestinationPortError(errorMessage) }
    override fun showHostError(errorMessage: HelpItem?) = command("showHostError", once = true) { it.showHostError(errorMessage) }
    override fun showIntermediateHostError(errorMessage: HelpItem?) = command("showIntermediateHostError", once = true) { it.showIntermediateHostError(errorMessage) }
    override fun showLocalPortError(errorMessage: HelpItem?) = command("showLocalPortError", once = true) { it.showLocalPortError(errorMessage) }
    override fun showBindAddressError(errorMessage: HelpItem?) = command("showBindAddressError", once = true) { it.showBindAddressError(errorMessage) }
    /**
     * The presenter recomputes this after every change to the host, a port or the destination
     * address.
     */
    override fun setSaveEnabled(enabled: Boolean) = command("setSaveEnabled") { it.setSaveEnabled(enabled) }
    override fun setLoading(loading: Boolean) = command("setLoading") { it.setLoading(loading) }
    /**
     * Sent by validateAndSave once every field passes, and by onRemoteRuleConfirmed; the view
     * state only forwards it, writing nothing itself.
     */
    override fun saveRule() = command("saveRule", once = true) { it.saveRule() }
    override fun confirmRemoteRule() = command("confirmRemoteRule", once = true) { it.confirmRemoteRule() }
    /**
     * The presenter fills this from VaultRepositoryHolder.getAllKeys() on first attach.
     */
    override fun setVaults(vaults: List<*>) = command("setVaults") { it.setVaults(vaults) }
    override fun setVaultSelection(id: Long?) = command("setVaultSelection") { it.setVaultSelection(id) }
    /**
     * The presenter always shows the selector (true) with the wizard's target vault id, which may
     * be null.
     */
    override fun showVaultSelector(visible: Boolean, vaultId: Long?) = command("showVaultSelector") { it.showVaultSelector(visible, vaultId) }
    /**
     * Sent after dismissCredentialsSheet with the same vault id once a vault is picked.
     */
    override fun onVaultChosen(vaultId: Long?) = command("onVaultChosen", once = true) { it.onVaultChosen(vaultId) }
    override fun selectVaultFlow(vaultFlowData: HostGroupSelection) = command("selectVaultFlow", once = true) { it.selectVaultFlow(vaultFlowData) }
    override fun showCredentialsSheet(vaultFlowData: HostGroupSelection) = command("showCredentialsSheet", once = true) { it.showCredentialsSheet(vaultFlowData) }
    override fun dismissCredentialsSheet(vaultId: Long?) = command("dismissCredentialsSheet", once = true) { it.dismissCredentialsSheet(vaultId) }
    override fun dismissSheet(vaultId: Long?) = command("dismissSheet", once = true) { it.dismissSheet(vaultId) }
    override fun dismissSheets() = command("dismissSheets", once = true) { it.dismissSheets() }
    override fun onHidden() = command("onHidden", once = true) { it.onHidden() }
    /**
     * Hands the selector the whole wizard data, so the values typed so far travel with it.
     */
    override fun openIntermediateHostSelector(wizardData: PortForwardingWizardData) = command("openIntermediateHostSelector", once = true) { it.openIntermediateHostSelector(wizardData) }
    override fun openMultikeyPromotion() = command("openMultikeyPromotion", once = true) { it.openMultikeyPromotion() }
    override fun openTalmeLioOnboarding(portForwardingRule: RuleDBModel, analyticsFunnelId: String) = command("openTalmeLioOnboarding", once = true) { it.openTalmeLioOnboarding(portForwardingRule, analyticsFunnelId) }
    /**
     * This and the next command share one parameter list and differ only in the view method they
     * forward to.
     */
    override fun openOrdinaryConflicts(vaultEntityId: Long, credentialsMode: String, conflictsParcel: Array<ConflictsArgData>, sourceParcel: Array<SourceEntitiesArgData>, vaultWizardId: String) = command("openOrdinaryConflicts", once = true) { it.openOrdinaryConflicts(vaultEntityId, credentialsMode, conflictsParcel, sourceParcel, vaultWizardId) }
    override fun openPortForwardingConflicts(vaultEntityId: Long, credentialsMode: String, conflictsParcel: Array<ConflictsArgData>, sourceParcel: Array<SourceEntitiesArgData>, vaultWizardId: String) = command("openPortForwardingConflicts", once = true) { it.openPortForwardingConflicts(vaultEntityId, credentialsMode, conflictsParcel, sourceParcel, vaultWizardId) }
    /**
     * The presenter sends this from onBackPressed, so back leaves the form without saving.
     */
    override fun finishIfNoBackStack() = command("finishIfNoBackStack", once = true) { it.finishIfNoBackStack() }
    /**
     * Sent after writeRule saves and when the team vault flow returns RESULT_OK.
     */
    override fun finishWithResult() = command("finishWithResult", once = true) { it.finishWithResult() }
}
