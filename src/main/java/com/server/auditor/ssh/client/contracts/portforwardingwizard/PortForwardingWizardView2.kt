package com.server.auditor.ssh.client.contracts.portforwardingwizard

import app.db.lastconnection.VaultEntity
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import moxy.MvpView

/**
 * First wizard step: the rule type and the vault. The presenter and the screen name the calls
 * differently; each presenter call hands on to the screen's.
 */
interface PortForwardingWizardView2 : MvpView {
    fun setupTabsAndListeners()
    fun showLocalPortForwardingDescription()
    fun showRemotePortForwardingDescription()
    fun showDynamicPortForwardingDescription()
    fun openLocalRuleForm()
    fun openRemoteRuleForm()
    fun openDynamicRuleForm()
    fun openRuleForm(ruleType: Int)
    fun finishActivity()
    fun openSetupTalmeLioFlow(typedEntityToShareIdentifiers: List<TypedEntityIdentifier>, analyticsFunnelId: String)
    fun dismissVaultSelector(vaultId: Long?)
    fun showVaults(vaults: List<VaultEntity?>)
    fun showSelectedVault(vaultId: Long?)
    fun openHelpLink()
    fun onIdle() {}
    fun onNoOp() {}

    fun initView() = setupTabsAndListeners()

    fun showLocalTypeHint() = showLocalPortForwardingDescription()

    fun showRemoteTypeHint() = showRemotePortForwardingDescription()

    fun showDynamicTypeHint() = showDynamicPortForwardingDescription()

    fun openLocalTypeOption() = openLocalRuleForm()

    fun openRemoteTypeOption() = openRemoteRuleForm()

    fun openDynamicTypeOption() = openDynamicRuleForm()

    fun selectType(ruleType: Int) = openRuleForm(ruleType)

    /** Back from the first step closes the wizard. */
    fun showLoaded() = finishActivity()

    /** The "learn more" link of the type description. */
    fun showRuleSaved() = openHelpLink()

    /** The team vault set-up, for no entities yet. */
    fun openRuleEditor(entities: List<TypedEntityIdentifier>, ruleId: String) = openSetupTalmeLioFlow(entities, ruleId)

    fun showKeys(vaults: List<VaultEntity>) = showVaults(vaults)

    fun showRule(vaultId: Long?) = showSelectedVault(vaultId)

    fun setupVault(vaultId: Long?) = dismissVaultSelector(vaultId)

    fun updateVault(vaultId: Long?) = showSelectedVault(vaultId)
}
