/*
 * Asks for the rule's label and ends the wizard at the rule form. The presenter calls
 * setForwardingTitles with the title and default label for the rule type, and that call also wires
 * the field and Next. Text changes go to validateLabel, and setSaveEnabled turns Next on or off.
 * finishLabelInput copies the field text into the wizard data and opens the rule form.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.view.View
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingLabelView
import com.server.auditor.ssh.client.presenters.portforwardingwizard.PortForwardingLabelPresenter
import extensions.launchWhenStarted
import moxy.ktx.moxyPresenter

/**
 * Last wizard step: the rule's label. It ends in the rule form with every step filled in, whose
 * save writes the rule.
 */
class PortForwardingLabel : PortForwardingStepFragment(), PortForwardingLabelView {

    private val presenter by moxyPresenter { PortForwardingLabelPresenter(navArgs.wizardData) }

    override fun setForwardingTitles(titleRes: Int, defaultLabelRes: Int) = launchWhenStarted {
        requireBinding.apply {
            toolbarLayout.title.setText(titleRes)
            toolbarLayout.backButton.setOnClickListener { findNavController().navigateUp() }
            firstInput.setHint(R.string.rule_creation_label_hint)
            firstInput.doAfterTextChanged { presenter.validateLabel(it) }
            // The text is set after the listener is attached, so the starting label also goes
            // through validateLabel. A label already in the wizard data is used in place of the
            // default.
            firstInput.setText(navArgs.wizardData.ruleLabel ?: getString(defaultLabelRes))
            secondInput.visibility = View.GONE
            nextButton.setOnClickListener {
                // A blank label, including one made only of spaces, asks the presenter for the
                // error; any other text asks it to finish.
                if (firstInput.text.isBlank()) presenter.requestLabelValidationError() else presenter.requestFinishLabelInput()
            }
        }
    }

    override fun finishLabelInput() = launchWhenStarted {
        // The label is read from the field at this moment and written in place into the navigation
        // arguments' wizard data.
        val wizardData = navArgs.wizardData.apply { ruleLabel = requireBinding.firstInput.text.toString() }
        findNavController().navigate(R.id.action_ruleLabel_to_createRule, bundleOf("wizardData" to wizardData))
    }

    override fun showLabelValidationError() = launchWhenStarted {
        requireBinding.firstInput.error = getString(R.string.rule_creation_label_error)
    }

    override fun setSaveEnabled(isEnabled: Boolean) = launchWhenStarted {
        requireBinding.nextButton.isEnabled = isEnabled
    }
}
