/*
 * Collects the port and bind address on the remote side of a remote forwarding rule. Unlike the
 * local rule step, its presenter gets the wizard data when it is created. On Next, the presenter
 * hands back a PortForwardingWizardData through showWizardData, which this fragment passes
 * unchanged to the destination host step. The bind address field starts empty. It is checked by
 * the presenter after each edit, and its error is shown or cleared through showValidationError and
 * onHostValidated.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.text.InputType
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataRemoteRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDataForRemoteRulePresenter
import extensions.launchWhenStarted
import moxy.ktx.moxyPresenter

/** Remote rule step: the port and bind address on the remote host; then the destination. */
class PortForwardingDataRemoteRule : PortForwardingStepFragment(), PortForwardingDataRemoteRuleView {

    /**
     * The presenter is handed the wizard data from the navigation arguments when moxyPresenter
     * first builds it.
     */
    private val presenter by moxyPresenter { PortForwardingDataForRemoteRulePresenter(navArgs.wizardData) }

    override fun setupView() = launchWhenStarted {
        requireBinding.apply {
            toolbarLayout.title.setText(R.string.remote_forwarding_title)
            toolbarLayout.backButton.setOnClickListener { presenter.goBack() }
            firstInput.setHint(R.string.rule_creation_remote_port_number)
            firstInput.inputType = InputType.TYPE_CLASS_NUMBER
            secondInput.setHint(R.string.rule_creation_bind_address_hint)
            secondInput.doAfterTextChanged { presenter.validateRemoteHost(it) }
            nextButton.setOnClickListener { presenter.applyPortAndAddress(firstInput.text, secondInput.text) }
        }
    }

    /**
     * Next stays disabled for as long as loading is reported as true.
     */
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

    /**
     * The wizard data comes from the presenter rather than from navArgs. It is placed under the
     * "wizardData" key, which the next step's navigation arguments read.
     */
    override fun showWizardData(wizardData: PortForwardingWizardData) = launchWhenStarted {
        findNavController().navigate(
            R.id.action_ruleAddressForRemoteRule_to_destinationHostForRemoteRule,
            bundleOf("wizardData" to wizardData)
        )
    }
}
