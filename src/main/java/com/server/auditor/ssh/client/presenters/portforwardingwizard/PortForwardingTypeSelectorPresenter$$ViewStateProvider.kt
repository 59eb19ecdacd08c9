/*
 * Supplies Moxy with the view state for the rule type selector.
 * PortForwardingTypeSelectorPresenterViewState implements PortForwardingWizardView2 by passing
 * every call to command() with a tag and a lambda that makes the same call on a view. Its calls
 * cover the type tabs, the rule forms, the vault picker, the openSetupTalmeLioFlow sharing flow
 * and a help link.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import app.db.lastconnection.VaultEntity
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView2
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `PortForwardingTypeSelectorPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a new view state on every call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = PortForwardingTypeSelectorPresenterViewState()
}

/** Records the presenter's PortForwardingWizardView2 calls for the attached and later views. */
class PortForwardingTypeSelectorPresenterViewState : CommandViewState<PortForwardingWizardView2>(), PortForwardingWizardView2 {
    override fun setupTabsAndListeners() = command("setupTabsAndListeners") { it.setupTabsAndListeners() }
    /**
     * The three description calls use the default, each under its own tag.
     */
    override fun showLocalPortForwardingDescription() = command("showLocalPortForwardingDescription") { it.showLocalPortForwardingDescription() }
    override fun showRemotePortForwardingDescription() = command("showRemotePortForwardingDescription") { it.showRemotePortForwardingDescription() }
    override fun showDynamicPortForwardingDescription() = command("showDynamicPortForwardingDescription") { it.showDynamicPortForwardingDescription() }
    /**
     * The opening, finishing, dismissing and help calls take once = true; the tab, description and
     * vault display calls use the default.
     */
    override fun openLocalRuleForm() = command("openLocalRuleForm", once = true) { it.openLocalRuleForm() }
    override fun openRemoteRuleForm() = command("openRemoteRuleForm", once = true) { it.openRemoteRuleForm() }
    override fun openDynamicRuleForm() = command("openDynamicRuleForm", once = true) { it.openDynamicRuleForm() }
    override fun openRuleForm(ruleType: Int) = command("openRuleForm", once = true) { it.openRuleForm(ruleType) }
    override fun finishActivity() = command("finishActivity", once = true) { it.finishActivity() }
    override fun openSetupTalmeLioFlow(typedEntityToShareIdentifiers: List<TypedEntityIdentifier>, analyticsFunnelId: String) = command("openSetupTalmeLioFlow", once = true) { it.openSetupTalmeLioFlow(typedEntityToShareIdentifiers, analyticsFunnelId) }
    /**
     * Both vault calls take a nullable id; dismissing takes once = true, while showing the
     * selection uses the default.
     */
    override fun dismissVaultSelector(vaultId: Long?) = command("dismissVaultSelector", once = true) { it.dismissVaultSelector(vaultId) }
    /**
     * The list type allows null entries, and they are passed to the view as they are.
     */
    override fun showVaults(vaults: List<VaultEntity?>) = command("showVaults") { it.showVaults(vaults) }
    override fun showSelectedVault(vaultId: Long?) = command("showSelectedVault") { it.showSelectedVault(vaultId) }
    override fun openHelpLink() = command("openHelpLink", once = true) { it.openHelpLink() }
}
