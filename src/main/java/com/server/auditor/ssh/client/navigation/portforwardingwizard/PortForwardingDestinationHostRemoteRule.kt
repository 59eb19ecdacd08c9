/*
 * Collects the destination host and port of a remote forwarding rule. Every edit of either field
 * is passed to the presenter, and focusing the host field calls onHostNameEditStarted.
 * showHostNameEditor and showHostError clear or set the error on the host field. Back and Next
 * both go through the presenter: closeScreen leaves the step, and openNextScreen moves to the
 * label step with the wizard data the presenter supplies. Next starts disabled until
 * setNextButtonEnabled turns it on.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.text.InputType
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostRemoteRuleView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingDestinationHostRemoteRulePresenter
import extensions.launchWhenStarted
import moxy.ktx.moxyPresenter

/** Remote rule step: the destination host and port, reached from this device; then the label. */
class PortForwardingDestinationHostRemoteRule : PortForwardingStepFragment(), PortForwardingDestinationHostRemoteRuleView {

    private val presenter by moxyPresenter { PortForwardingDestinationHostRemoteRulePresenter(navArgs.wizardData) }

    override fun showInitialState() = launchWhenStarted {
        requireBinding.apply {
            toolbarLayout.title.setText(R.string.remote_forwarding_title)
            // Back is routed through the presenter rather than navigating directly, and the screen
            // is left only through closeScreen.
            toolbarLayout.backButton.setOnClickListener { presenter.onBackClicked() }
            firstInput.setHint(R.string.rule_creation_destination_address_hint)
            firstInput.doAfterTextChanged { presenter.updateDestinationAddress(it) }
            // Only gaining focus is reported; losing focus does nothing here.
            firstInput.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) presenter.onHostNameEditStarted() }
            secondInput.setHint(R.string.rule_creation_destination_port_hint)
            secondInput.inputType = InputType.TYPE_CLASS_NUMBER
            secondInput.doAfterTextChanged { presenter.updateDestinationPort(it) }
            nextButton.isEnabled = false
            nextButton.setOnClickListener { presenter.onNextClicked() }
        }
    }

    override fun setNextButtonEnabled(isEnabled: Boolean) = launchWhenStarted {
        requireBinding.nextButton.isEnabled = isEnabled
    }

    override fun showHostNameEditor() = launchWhenStarted {
        requireBinding.firstInput.error = null
    }

    override fun openNextScreen(wizardData: PortForwardingWizardData) = launchWhenStarted {
        findNavController().navigate(R.id.action_destinationHostForRemoteRule_to_ruleLabel, bundleOf("wizardData" to wizardData))
    }

    override fun closeScreen() = launchWhenStarted {
        findNavController().navigateUp()
    }

    /**
     * Host errors go on the address field, and no method of this fragment sets an error on the
     * port field.
     */
    override fun showHostError() = launchWhenStarted {
        requireBinding.firstInput.error = getString(R.string.rule_creation_address_error)
    }

    /** The check runs on this thread: there is no wait to show. */
    override fun showLoading() = Unit

    /**
     * Like showLoading, this does nothing, so Next is controlled only by setNextButtonEnabled.
     */
    override fun hideLoading() = Unit
}
