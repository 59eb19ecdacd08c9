/*
 * Collects the local port and bind address of a local forwarding rule and passes them on to the
 * intermediate host step. The fragment wires the shared step layout's two inputs to its presenter.
 * After each edit, the address text goes to validateLocalHost, and its result is shown or cleared
 * through showValidationError and onHostValidated. On Next, the presenter calls
 * showPortAndAddress, which writes the port and address into the wizard data from the navigation
 * arguments and navigates on with that data.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.text.InputType
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataLocalRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDataLocalRulePresenter
import extensions.launchWhenStarted
import moxy.ktx.moxyPresenter

/** Local rule step: the local port and its bind address; then the intermediate host. */
class PortForwardingDataLocalRule : PortForwardingStepFragment(), PortForwardingDataLocalRuleView {

    /**
     * The presenter is built without the wizard data. The port and address come back to
     * showPortAndAddress, which writes them into navArgs.wizardData itself.
     */
    private val presenter by moxyPresenter { PortForwardingDataLocalRulePresenter() }

    override fun setupView() = launchWhenStarted {
        requireBinding.apply {
            toolbarLayout.title.setText(R.string.local_forwarding_title)
            toolbarLayout.backButton.setOnClickListener { presenter.goBack() }
            // Next sends the raw text of both inputs, so parsing the port and checking the address
            // are left to the presenter. This fragment handles the replies through
            // showPortAndAddress and showValidationError.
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

    /**
     * While loading is true, Next is disabled, so a second tap cannot send the input again before
     * the reply.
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

    override fun showPortAndAddress(port: Int, address: String) = launchWhenStarted {
        // apply changes the wizard data object held by the navigation arguments in place, and that
        // same object is then put in the bundle for the next step.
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
