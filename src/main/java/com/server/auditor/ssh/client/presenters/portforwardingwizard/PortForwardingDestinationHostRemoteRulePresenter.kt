/*
 * Runs the destination step of a port-forwarding wizard, where the user enters a host address and
 * port. Accepted values are written into the shared wizard data, and the view is told when to
 * enable Next, show errors or show loading. Every action is launched in presenterScope and reaches
 * the view through Moxy's viewState. Port text is parsed here and then passed to
 * DestinationHostValidator, which reports back through the listener overrides below.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import analytics.AnalyticsEvents
import android.text.TextUtils
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDestinationHostRemoteRuleView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import validation.DestinationHostValidator

class PortForwardingDestinationHostRemoteRulePresenter(
    private val wizardData: PortForwardingWizardData
) : MvpPresenter<PortForwardingDestinationHostRemoteRuleView>(), DestinationHostValidator.PortValidatorListener {

    /**
     * The validator gets this presenter as its listener, so its results come back through
     * onNextButtonDisabled, onHostValidationFailed and the loading callbacks.
     */
    private val destinationHostValidator = DestinationHostValidator(this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            AnalyticsEvents.logPortForwardingOpened()
            viewState.showInitialState()
        }
    }

    fun getWizardData(): PortForwardingWizardData {
        return wizardData
    }

    fun updateDestinationAddress(text: CharSequence?) {
        presenterScope.launch {
            if (text == null) return@launch
            // The address is stored even when it is blank; only the Next button reflects whether
            // it is valid.
            wizardData.destinationAddress = text.toString()
            // isNotBlank already covers isNotEmpty. For example, "   " yields false and disables
            // Next.
            val isTextCorrect = text.isNotEmpty() && text.isNotBlank()
            viewState.setNextButtonEnabled(isTextCorrect)
        }
    }

    fun onHostNameEditStarted() {
        presenterScope.launch {
            viewState.showHostNameEditor()
        }
    }

    fun onNextClicked() {
        presenterScope.launch {
            viewState.openNextScreen(wizardData)
        }
    }

    fun onBackClicked() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    override fun onNextButtonDisabled() {
        presenterScope.launch {
            viewState.setNextButtonEnabled(false)
        }
    }

    fun updateDestinationPort(text: CharSequence?) {
        presenterScope.launch {
            if (text == null) return@launch
            // Only all-digit text updates the port, so "80a" keeps the previous port number.
            val isDigitsOnly = text.isNotEmpty() && text.isNotBlank() && TextUtils.isDigitsOnly(text)
            if (isDigitsOnly) {
                // Text like "99999999999" passes the digit check, but toIntOrNull returns null on
                // overflow, so the old port is kept.
                text.toString().toIntOrNull()?.let { wizardData.destinationPortNumber = it }
            }
            // Validation runs on every non-null input, including text whose port was rejected
            // above.
            destinationHostValidator.validate(text)
        }
    }

    override fun onHostValidationFailed() {
        presenterScope.launch {
            viewState.showHostError()
        }
    }

    override fun onLoadingStarted() {
        presenterScope.launch {
            viewState.showLoading()
        }
    }

    override fun onLoadingFinished() {
        presenterScope.launch {
            viewState.hideLoading()
        }
    }
}
