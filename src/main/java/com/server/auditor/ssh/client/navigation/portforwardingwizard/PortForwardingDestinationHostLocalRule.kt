/*
 * Collects the destination address and port of a local forwarding rule. showInitialState wires
 * both inputs so that every edit goes to the presenter, and it keeps Next disabled until
 * setNextEnabled is called. Port problems appear on the port field through showPortError and are
 * cleared by hideError or showPortValid, while showAddressValid clears an error on the address
 * field. Next asks the presenter to move on, and the view offers two ways forward: showNext to the
 * label step, or showSummary straight to the rule form.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.text.InputType
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostLocalRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDestinationHostLocalRulePresenter
import extensions.launchWhenStarted
import moxy.ktx.moxyPresenter

/** Local rule step: the destination address and port; then the label. */
class PortForwardingDestinationHostLocalRule : PortForwardingStepFragment(), PortForwardingDestinationHostLocalRuleView {

    private val presenter by moxyPresenter { PortForwardingDestinationHostLocalRulePresenter(navArgs.wizardData) }

    override fun showInitialState() = launchWhenStarted {
        requireBinding.apply {
            toolbarLayout.title.setText(R.string.local_forwarding_title)
            toolbarLayout.backButton.setOnClickListener { findNavController().navigateUp() }
            firstInput.setHint(R.string.rule_creation_destination_address_hint)
            firstInput.doAfterTextChanged { presenter.updateDestinationAddress(it) }
            secondInput.setHint(R.string.rule_creation_destination_port_hint)
            secondInput.inputType = InputType.TYPE_CLASS_NUMBER
            secondInput.doAfterTextChanged { presenter.updateDestinationPort(it) }
            // Next starts disabled and only setNextEnabled turns it on, so the user cannot move on
            // before the presenter allows it.
            nextButton.isEnabled = false
            nextButton.setOnClickListener { presenter.showNext() }
        }
    }

    override fun setNextEnabled(isEnabled: Boolean) = launchWhenStarted {
        requireBinding.nextButton.isEnabled = isEnabled
    }

    override fun showPortError() = launchWhenStarted {
        requireBinding.secondInput.error = getString(R.string.rule_creation_port_error)
    }

    override fun hideError() = launchWhenStarted {
        requireBinding.secondInput.error = null
    }

    /** The rule form with every step filled in. */
    override fun showSummary(wizardData: PortForwardingWizardData) = launchWhenStarted {
        // This route skips the label step and sends the wizard data the presenter passes in, not
        // the navigation arguments.
        findNavController().navigate(R.id.action_destinationHostForLocalRule_to_createRule, bundleOf("wizardData" to wizardData))
    }

    override fun showNext() = launchWhenStarted {
        // This route sends the wizard data object from the navigation arguments, not one from the
        // presenter, so it carries what has been written into that object.
        findNavController().navigate(R.id.action_destinationHostForLocalRule_to_ruleLabel, bundleOf("wizardData" to navArgs.wizardData))
    }

    override fun showAddressValid() = launchWhenStarted {
        requireBinding.firstInput.error = null
    }

    /**
     * A valid port clears the port field's error exactly as hideError does.
     */
    override fun showPortValid() = hideError()
}
