/*
 * Drives the port-forwarding rule form, keeping every value in the PortForwardingWizardData it is
 * given. On first attach the wizard data is replayed into the view: title, tabs, fields, host,
 * vaults and the Save state. The field handlers write the typed value into the wizard data, and
 * most also clear that field's error and recompute Save. Saving takes two steps: validateAndSave
 * checks the fields and sends saveRule to the view, and writeRule builds a RuleDBModel, stores it
 * with EntitySaver and finishes the screen. Type 0 is local, 1 remote and 2 dynamic throughout.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.app.Activity
import android.os.Bundle
import app.di.ServiceContainer
import app.hostmenu.HostValidator
import app.selection.HostGroupSelection
import app.vault.ui.VaultRepositoryHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingRuleEditorView
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingTypeSelector
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import storage.EntitySaver

/**
 * The port-forwarding rule form (PortForwardingRuleEditorScreen): type 0 local, 1 remote, 2
 * dynamic; the fields go into the wizard data as they are typed, and a valid rule is written to
 * the rules table (new, or over the rule being edited) in the vault chosen.
 */
class PortForwardingCreateRulePresenter(
    private val wizardData: PortForwardingWizardData,
) : MvpPresenter<PortForwardingRuleEditorView>() {

    /**
     * Title of the picked intermediate host; showHost sets it, null when the id finds no host, and
     * onHostCleared clears it.
     */
    private var hostTitle: String? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.onViewReady()
            // When editing, the type tabs and description images are hidden, so the user can't
            // switch an existing rule's type.
            val editing = wizardData.isOpenToEditExistRule
            viewState.setTitleRes(if (editing) R.string.edit_rule_title else R.string.create_rule_title)
            viewState.setTypeTabsVisible(!editing)
            viewState.setDescriptionImagesVisible(!editing)
            viewState.selectTab(wizardData.portForwardingType)
            showMode()
            wizardData.ruleLabel?.let { viewState.showLabel(it) }
            // A port of 0 means unset (empty or unparsable text becomes 0), so it is not shown as
            // "0".
            if (wizardData.localPortNumber > 0) viewState.setLocalPort(wizardData.localPortNumber.toString())
            wizardData.bindAddress?.let { viewState.setBindAddress(it) }
            wizardData.destinationAddress?.let { viewState.setDestinationAddress(it) }
            if (wizardData.destinationPortNumber > 0) {
                viewState.setDestinationPort(wizardData.destinationPortNumber.toString())
            }
            wizardData.intermediateHostId?.let { showHost(it) }
            viewState.setVaults(VaultRepositoryHolder.getAllKeys())
            viewState.showVaultSelector(true, wizardData.targetEncryptedWith)
            viewState.setVaultSelection(wizardData.targetEncryptedWith)
            // Runs last so Save reflects all the replayed data.
            updateSaveEnabled()
        }
    }

    private fun showMode() {
        // Only 1 and 2 are checked: 0 and any other value show the local mode.
        when (wizardData.portForwardingType) {
            1 -> viewState.showRemoteMode()
            2 -> viewState.showDynamicMode()
            else -> viewState.showLocalMode()
        }
        viewState.setHostHintVisible(wizardData.intermediateHostId == null)
    }

    private fun showHost(hostId: Long) {
        // If the id finds no host, the title is empty and the hint shows, yet intermediateHostId
        // stays set.
        val host = ServiceContainer.getInstance().hostsDbAdapter.getItemByLocalId(hostId)
        hostTitle = host?.title
        viewState.setIntermediateHost(hostTitle.orEmpty())
        viewState.setHostHintVisible(host == null)
    }

    private val isDynamic get() = wizardData.portForwardingType == 2

    /**
     * 0 (unset) and 65536 both fail; 1 and 65535 pass.
     */
    private fun isPort(value: Int) = value in 1..65535

    private fun updateSaveEnabled() {
        // Ports only need to be above 0 here, so 70000 enables Save but fails in validateAndSave.
        // Example: a dynamic rule with host 5 and local port 1080 is enabled with no destination;
        // a local one also needs a non-blank address and a destination port.
        viewState.setSaveEnabled(
            wizardData.intermediateHostId != null && wizardData.localPortNumber > 0 &&
                (isDynamic || (!wizardData.destinationAddress.isNullOrBlank() && wizardData.destinationPortNumber > 0))
        )
    }

    /** Back and the toolbar's back button leave the form without saving. */
    fun onBackPressed() {
        presenterScope.launch { viewState.finishIfNoBackStack() }
    }

    /** Save: every field is checked, each wrong one shows its error; a valid rule is saved. */
    fun validateAndSave() {
        presenterScope.launch {
            // The checks don't stop at the first failure, so every wrong field shows its error at
            // once.
            var valid = true
            if (wizardData.intermediateHostId == null) {
                viewState.showIntermediateHostError(HelpItem.Resource(R.string.rule_creation_host_required))
                valid = false
            }
            if (!isPort(wizardData.localPortNumber)) {
                viewState.showLocalPortError(HelpItem.Resource(R.string.rule_creation_port_error))
                valid = false
            }
            val bindAddress = wizardData.bindAddress
            // The bind address is optional: blank passes, anything else must satisfy
            // HostValidator.
            if (!bindAddress.isNullOrBlank() && !HostValidator.isValid(bindAddress)) {
                viewState.showBindAddressError(HelpItem.Resource(R.string.rule_creation_address_error))
                valid = false
            }
            // Dynamic rules have no destination, so those two fields aren't checked.
            if (!isDynamic) {
                val destination = wizardData.destinationAddress
                if (destination.isNullOrBlank() || !HostValidator.isValid(destination)) {
                    viewState.showHostError(HelpItem.Resource(R.string.rule_creation_address_error))
                    valid = false
                }
                if (!isPort(wizardData.destinationPortNumber)) {
                    viewState.setDestinationPortError(HelpItem.Resource(R.string.rule_creation_port_error))
                    valid = false
                }
            }
            // Nothing is written here; writeRule does the writing.
            if (valid) viewState.saveRule()
        }
    }

    /** Continue: the first press folds the type's description away, a later one saves. */
    fun onContinueClicked(descriptionImagesVisible: Boolean, tabPosition: Int) {
        presenterScope.launch {
            if (descriptionImagesVisible) {
                // This first press stores the tab as the type without validating anything.
                wizardData.portForwardingType = tabPosition
                viewState.setDescriptionImagesVisible(false)
            } else {
                // validateAndSave starts its own coroutine.
                validateAndSave()
            }
        }
    }

    fun onLabelChanged(label: String) {
        wizardData.ruleLabel = label
    }

    fun onLocalPortChanged(localPort: String) {
        // "8080" gives 8080; "", "80a" or a number beyond Int give 0, which Save treats as unset.
        wizardData.localPortNumber = localPort.toIntOrNull() ?: 0
        presenterScope.launch {
            viewState.showLocalPortError(null)
            updateSaveEnabled()
        }
    }

    fun onBindAddressChanged(bindAddress: String) {
        wizardData.bindAddress = bindAddress
        // The bind address is optional, so Save isn't recomputed.
        presenterScope.launch { viewState.showBindAddressError(null) }
    }

    fun onDestinationAddressChanged(destinationAddress: String) {
        wizardData.destinationAddress = destinationAddress
        presenterScope.launch {
            viewState.showHostError(null)
            updateSaveEnabled()
        }
    }

    fun onDestinationPortChanged(destinationPort: String) {
        wizardData.destinationPortNumber = destinationPort.toIntOrNull() ?: 0
        presenterScope.launch {
            viewState.setDestinationPortError(null)
            updateSaveEnabled()
        }
    }

    /** The host field was tapped: the host selector opens with the data typed so far. */
    fun onHostFieldClicked() {
        presenterScope.launch { viewState.openIntermediateHostSelector(wizardData) }
    }

    /** The host selector's result: the id of the host picked. */
    fun onHostSelected(result: Bundle) {
        presenterScope.launch {
            // A result without the key reads as -1 and is ignored, keeping the earlier host.
            val hostId = result.getLong(SELECTED_HOST_ID_KEY, -1L)
            if (hostId < 0) return@launch
            wizardData.intermediateHostId = hostId
            showHost(hostId)
            viewState.showIntermediateHostError(null)
            updateSaveEnabled()
        }
    }

    /** The host field was emptied. */
    fun onHostCleared() {
        // The wizard data is cleared at once, before the view is updated in the coroutine.
        wizardData.intermediateHostId = null
        hostTitle = null
        presenterScope.launch {
            viewState.setHostHintVisible(true)
            updateSaveEnabled()
        }
    }

    fun onTypeTabSelected(tabPosition: Int) {
        // The tab index becomes the type directly: 0 local, 1 remote, 2 dynamic.
        wizardData.portForwardingType = tabPosition
        presenterScope.launch {
            showMode()
            updateSaveEnabled()
        }
    }

    /** Writes the rule and closes the form with RESULT_OK. */
    fun writeRule() {
        presenterScope.launch {
            viewState.setLoading(true)
            // Dynamic rules store an empty destination and port 0 whatever was typed. Example:
            // type 2, local 1080 gives ("Dynamic Rule", "", 1080, 0, bind address, label, host
            // id).
            val rule = RuleDBModel(
                ruleTypes[wizardData.portForwardingType],
                if (isDynamic) "" else wizardData.destinationAddress.orEmpty(),
                wizardData.localPortNumber,
                if (isDynamic) 0 else wizardData.destinationPortNumber,
                wizardData.bindAddress.orEmpty(),
                wizardData.ruleLabel.orEmpty(),
                wizardData.intermediateHostId,
            )
            // An id above 0 makes the save overwrite the rule being edited; otherwise a new row is
            // made.
            if (wizardData.idOfExistRule > 0) rule.idInDatabase = wizardData.idOfExistRule
            rule.encryptedWith = wizardData.targetEncryptedWith
            // The value EntitySaver.save returns becomes idOfExistRule, so if it is the saved
            // row's id, a later writeRule overwrites that row rather than adding another.
            wizardData.idOfExistRule = EntitySaver.save(rule)
            viewState.setLoading(false)
            viewState.finishWithResult()
        }
    }

    /** A remote rule the user confirmed is saved. */
    fun onRemoteRuleConfirmed() {
        presenterScope.launch { viewState.saveRule() }
    }

    /**
     * The vault sheet and the credentials sheet both end in onVaultFlowChanged.
     */
    fun onVaultChosen(vaultFlowData: HostGroupSelection) = onVaultFlowChanged(vaultFlowData)

    /** A vault was picked in the vault or credentials sheet: the rule goes there. */
    fun onVaultFlowChanged(vaultFlowData: HostGroupSelection) {
        // The vault is stored before the view is told, so a writeRule after this saves into it.
        wizardData.targetEncryptedWith = vaultFlowData.selectedVault()
        presenterScope.launch {
            viewState.dismissCredentialsSheet(wizardData.targetEncryptedWith)
            viewState.onVaultChosen(wizardData.targetEncryptedWith)
        }
    }

    /** A full sync was asked for by the screen that returned: the form waits. */
    fun onFullSyncStarted() {
        // Loading stays on until onFullSyncSkipped or writeRule turns it off.
        presenterScope.launch { viewState.setLoading(true) }
    }

    fun onFullSyncSkipped() {
        presenterScope.launch { viewState.setLoading(false) }
    }

    /** The team vault set-up returned: with RESULT_OK the saved rule is shared, so the form closes. */
    fun onTalmeLioFlowResult(resultCode: Int) {
        presenterScope.launch {
            // Any other result code leaves the form open.
            if (resultCode == Activity.RESULT_OK) viewState.finishWithResult()
        }
    }

    companion object {
        private const val SELECTED_HOST_ID_KEY = "selectedHostId"
        /**
         * Indexed by the type: 0 "Local Rule", 1 "Remote Rule", 2 "Dynamic Rule".
         */
        private val ruleTypes = listOf("Local Rule", "Remote Rule", "Dynamic Rule")
    }
}
