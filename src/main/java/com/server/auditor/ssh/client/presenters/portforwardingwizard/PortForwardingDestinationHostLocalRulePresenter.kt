/*
 * Presenter for the destination-host step of a local port-forwarding rule in the wizard. Typed
 * address and port text are written into the shared wizardData. Port text is also handed to the
 * validator, whose listener callbacks below decide what the view shows. Every view update is
 * launched in presenterScope.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.text.TextUtils
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostLocalRuleView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import analytics.AnalyticsEvents
import validation.DestinationHostValidator

class PortForwardingDestinationHostLocalRulePresenter(val wizardData: PortForwardingWizardData) :
    MvpPresenter<PortForwardingDestinationHostLocalRuleView>(), DestinationHostValidator.PortValidatorListener {

    /**
     * The validator receives this presenter as its listener, so its results come back through the
     * override methods in this class.
     */
    private val validator: DestinationHostValidator = DestinationHostValidator(this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        AnalyticsEvents.reportDestinationHostScreenOpened()

        viewState.showInitialState()
    }

    /**
     * An invalid address only disables Next; it shows no error message.
     */
    override fun onAddressInvalid() {
        presenterScope.launch {
            viewState.setNextEnabled(false)
        }
    }

    override fun onPortInvalid() {
        presenterScope.launch {
            viewState.showPortError()
        }
    }

    fun updateDestinationAddress(sequence: CharSequence?) {
        presenterScope.launch {
            // Null input is ignored: nothing is stored and the Next state stays as it was.
            sequence?.let {
                wizardData.destinationAddress = sequence.toString()

                // Blank text such as "   " is still stored in wizardData, but it keeps Next
                // disabled.
                if (sequence.isNotEmpty() && sequence.isNotBlank()) {
                    viewState.setNextEnabled(true)
                } else {
                    viewState.setNextEnabled(false)
                }
            }
        }
    }

    override fun hideError() {
        presenterScope.launch {
            viewState.hideError()
        }
    }

    fun showSummary() {
        presenterScope.launch {
            viewState.showSummary(wizardData)
        }
    }

    fun showNext() {
        presenterScope.launch {
            viewState.showNext()
        }
    }

    fun updateDestinationPort(sequence: CharSequence?) {
        presenterScope.launch {
            sequence?.let {
                // Only all-digit text updates the stored port. For example, "22" stores 22, while
                // "2a" keeps the previous port.
                if (sequence.isNotEmpty() &&
                    sequence.isNotBlank() &&
                    TextUtils.isDigitsOnly(sequence)) {
                    // Digits that overflow an Int are left to the validator instead of crashing
                    sequence.toString().toIntOrNull()?.let { port ->
                        wizardData.destinationPortNumber = port
                    }
                }

                // The validator sees every non-null input, including empty and non-digit text.
                validator.validatePort(sequence)
            }
        }
    }

    override fun onAddressValid() {
        presenterScope.launch {
            viewState.showAddressValid()
        }
    }

    override fun onPortValid() {
        presenterScope.launch {
            viewState.showPortValid()
        }
    }
}
