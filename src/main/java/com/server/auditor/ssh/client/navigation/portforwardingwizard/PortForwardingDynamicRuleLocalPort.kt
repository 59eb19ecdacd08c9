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
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDynamicRuleLocalPortPresenter
import databinding.PortForwardingStepBinding
import extensions.launchWhenStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import navargs.PortForwardingHostSelectorArgs

/** Dynamic (SOCKS) rule step: the local port and its bind address; then the label. */
class PortForwardingDynamicRuleLocalPort : MvpAppCompatFragment(), PortForwardingWizardView {

    private val navArgs by navArgs<PortForwardingHostSelectorArgs>()
    private val presenter by moxyPresenter { PortForwardingDynamicRuleLocalPortPresenter(navArgs.wizardData) }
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

    override fun initViews() = launchWhenStarted {
        requireBinding.apply {
            toolbarLayout.title.setText(R.string.dynamic_forwarding_title)
            toolbarLayout.backButton.setOnClickListener { findNavController().navigateUp() }
            firstInput.setHint(R.string.rule_creation_local_port_hint)
            firstInput.inputType = InputType.TYPE_CLASS_NUMBER
            firstInput.doAfterTextChanged { presenter.validatePort(it) }
            secondInput.setHint(R.string.rule_creation_bind_address_hint)
            secondInput.setText(navArgs.wizardData.bindAddress ?: "127.0.0.1")
            nextButton.setOnClickListener { presenter.saveLocalPort(firstInput.text, secondInput.text) }
        }
    }

    override fun setLoading(isLoading: Boolean) = launchWhenStarted {
        requireBinding.nextButton.isEnabled = !isLoading
    }

    override fun clearLocalPort() = launchWhenStarted {
        requireBinding.firstInput.text = null
    }

    override fun onLocalPortSaved(wizardData: PortForwardingWizardData) = launchWhenStarted {
        findNavController().navigate(R.id.action_localPortForDynamicRule_to_ruleLabel, bundleOf("wizardData" to wizardData))
    }

    override fun showPortError() = launchWhenStarted {
        requireBinding.firstInput.error = getString(R.string.rule_creation_port_error)
    }

    override fun hideError() = launchWhenStarted {
        requireBinding.firstInput.error = null
    }
}
