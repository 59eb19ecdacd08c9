/*
 * Collects the local port and bind address of a dynamic (SOCKS) rule. The port is sent to the
 * presenter's validatePort after each edit, with errors shown and cleared on the port field, while
 * the bind address is not checked during typing. Next passes both texts to saveLocalPort. The
 * wizard data then arrives in onLocalPortSaved and goes on to the label step.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.text.InputType
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDynamicRuleLocalPortPresenter
import extensions.launchWhenStarted
import moxy.ktx.moxyPresenter

/** Dynamic (SOCKS) rule step: the local port and its bind address; then the label. */
class PortForwardingDynamicRuleLocalPort : PortForwardingStepFragment(), PortForwardingWizardView {

    private val presenter by moxyPresenter { PortForwardingDynamicRuleLocalPortPresenter(navArgs.wizardData) }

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

    /**
     * Next is disabled while loading is true, so the port cannot be sent twice before the reply.
     */
    override fun setLoading(isLoading: Boolean) = launchWhenStarted {
        requireBinding.nextButton.isEnabled = !isLoading
    }

    /**
     * Setting the text to null empties the port field, and that change also runs the validatePort
     * listener attached in initViews.
     */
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
