/*
 * Checks how PortForwardingTypeSelectorPresenter maps type indexes to view calls. Attaching sets
 * up the tabs and a first hint; showTypeHint picks a description, and openTypeOption opens a
 * wizard. selectPortForwardingType opens the rule form with the index, and reportLoaded finishes
 * the activity. Indexes outside 0..2 add no calls.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.os.Looper
import app.db.lastconnection.VaultEntity
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView2
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortForwardingTypeSelectorPresenterTest {

    private val calls = mutableListOf<String>()

    private val view = object : PortForwardingWizardView2 {
        override fun setupTabsAndListeners() { calls += "tabs" }
        override fun showLocalPortForwardingDescription() { calls += "local hint" }
        override fun showRemotePortForwardingDescription() { calls += "remote hint" }
        override fun showDynamicPortForwardingDescription() { calls += "dynamic hint" }
        override fun openLocalRuleForm() { calls += "local wizard" }
        override fun openRemoteRuleForm() { calls += "remote wizard" }
        override fun openDynamicRuleForm() { calls += "dynamic wizard" }
        override fun openRuleForm(ruleType: Int) { calls += "rule form $ruleType" }
        override fun finishActivity() { calls += "finish" }
        // The vault, sharing and help callbacks do nothing here, so none of them can appear in the
        // recorded list.
        override fun openSetupTalmeLioFlow(typedEntityToShareIdentifiers: List<TypedEntityIdentifier>, analyticsFunnelId: String) {}
        override fun dismissVaultSelector(vaultId: Long?) {}
        override fun showVaults(vaults: List<VaultEntity?>) {}
        override fun showSelectedVault(vaultId: Long?) {}
        override fun openHelpLink() {}
    }

    @Test
    fun theChosenTypeShowsItsHintAndOpensItsForm() {
        val presenter = PortForwardingTypeSelectorPresenter()
        // Attaching records "tabs" and then "local hint".
        presenter.attachView(view)
        // Index 2 shows the dynamic hint.
        presenter.showTypeHint(2)
        // Index 1 opens the remote wizard.
        presenter.openTypeOption(1)
        // The index reaches openRuleForm unchanged, recorded as "rule form 2".
        presenter.selectPortForwardingType(2)
        // types outside 0..2 change nothing
        presenter.showTypeHint(3)
        presenter.selectPortForwardingType(-1)
        // reportLoaded ends with finishActivity, the last expected call.
        presenter.reportLoaded()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("tabs", "local hint", "dynamic hint", "remote wizard", "rule form 2", "finish"), calls)
    }
}
