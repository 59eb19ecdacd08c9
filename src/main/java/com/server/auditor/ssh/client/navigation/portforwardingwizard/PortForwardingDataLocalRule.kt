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
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataLocalRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDataLocalRulePresenter
import databinding.PortForwardingStepBinding
import extensions.launchWhenStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.PortForwardingHostSelectorArgs

/** Local rule step: the local port and its bind address; then the intermediate host. */
class PortForwardingDataLocalRule : MvpAppCompatFragment(), PortForwardingDataLocalRuleView {

    private val navArgs by navArgs<PortForwardingHostSelectorArgs>()
    private val presenter by moxyPresenter { PortForwardingDataLocalRulePresenter() }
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

    override fun setupView() = launchWhenStarted {
        requireBinding.apply {
            toolbarLayout.title.setText(R.string.local_forwarding_title)
            toolbarLayout.backButton.setOnClickListener { presenter.goBack() }
            nextButton.setOnClickListener { presenter.applyPortAndAddress(firstInput.text, secondInput.text) }
        }
    }

    override fun setupFields() = launchWhenStarted {
        requireBinding.apply {
            firstInput.setHint(R.string.rule_creation_local_port_hint)
            firstInput.inputType = InputType.TYPE_CLASS_NUMBER
            secondInput.setHint(R.string.rule_creation_bind_address_hint)
            secondInput.setText(navArgs.wizardData.bindAddress ?: "127.0.0.1")
            secondInput.doAfterTextChanged { presenter.validateLocalHost(it) }
        }
    }

    override fun setLoading(isLoading: Boolean) = launchWhenStarted {
        requireBinding.nextButton.isEnabled = !isLoading
    }

    override fun showValidationError() = launchWhenStarted {
        requireBinding.secondInput.error = getString(R.string.rule_creation_address_error)
    }

    override fun onHostValidated() = launchWhenStarted {
        requireBinding.secondInput.error = null
    }

    override fun goBack() = launchWhenStarted {
        findNavController().navigateUp()
    }

    override fun showPortAndAddress(port: Int, address: String) = launchWhenStarted {
        val wizardData = navArgs.wizardData.apply {
            localPortNumber = port
            bindAddress = address
        }
        findNavController().navigate(
            R.id.action_bindAddressForLocalRule_to_intermediateHostForLocalRule,
            bundleOf("wizardData" to wizardData)
        )
    }
}
