package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostLocalRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDestinationHostLocalRulePresenter
import databinding.PortForwardingStepBinding
import extensions.launchWhenStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.PortForwardingHostSelectorArgs

/** Local rule step: the destination address and port; then the label. */
class PortForwardingDestinationHostLocalRule : MvpAppCompatFragment(), PortForwardingDestinationHostLocalRuleView {

    private val navArgs by navArgs<PortForwardingHostSelectorArgs>()
    private val presenter by moxyPresenter { PortForwardingDestinationHostLocalRulePresenter(navArgs.wizardData) }
    private var binding: PortForwardingStepBinding? = null

    // Throws when the view is not created or already destroyed
    private val requireBinding: PortForwardingStepBinding
        get() = binding ?: throw IllegalStateException()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = PortForwardingStepBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun showInitialState() = launchWhenStarted {
        requireBinding.apply {
            toolbarLayout.title.setText(R.string.local_forwarding_title)
            toolbarLayout.backButton.setOnClickListener { findNavController().navigateUp() }
            firstInput.setHint(R.string.rule_creation_destination_address_hint)
            firstInput.doAfterTextChanged { presenter.updateDestinationAddress(it) }
            secondInput.setHint(R.string.rule_creation_destination_port_hint)
            secondInput.inputType = InputType.TYPE_CLASS_NUMBER
            secondInput.doAfterTextChanged { presenter.updateDestinationPort(it) }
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
        findNavController().navigate(R.id.action_destinationHostForLocalRule_to_createRule, bundleOf("wizardData" to wizardData))
    }

    override fun showNext() = launchWhenStarted {
        findNavController().navigate(R.id.action_destinationHostForLocalRule_to_ruleLabel, bundleOf("wizardData" to navArgs.wizardData))
    }

    override fun showAddressValid() = launchWhenStarted {
        requireBinding.firstInput.error = null
    }

    override fun showPortValid() = hideError()
}
