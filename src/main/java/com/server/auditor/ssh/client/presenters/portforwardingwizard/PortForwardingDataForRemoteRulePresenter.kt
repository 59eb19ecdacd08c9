/*
 * Drives the remote-rule step of the port-forwarding wizard: on first attach it logs the screen
 * opening and sets up the view, then passes validator callbacks on to the view state. A parsed
 * port and the host text are written into the wizard data given to the constructor, and the whole
 * data is shown back. Host text goes to a DestinationHostValidator built with this presenter as
 * its listener, so loading, error and success results come back through the overridden callbacks.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataRemoteRuleView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import analytics.AnalyticsEvents
import validation.DestinationHostValidator

class PortForwardingDataForRemoteRulePresenter(val wizardData: PortForwardingWizardData)
    : MvpPresenter<PortForwardingDataRemoteRuleView>(), DestinationHostValidator.PortValidatorListener {

    /**
     * Passing this presenter as listener means the validator's results arrive through showLoading,
     * hideLoading, showValidationError and onHostValidated below.
     */
    private val validator = DestinationHostValidator(this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            AnalyticsEvents.logRemoteRuleScreenOpened()
            viewState.setupView()
        }
    }

    override fun hideLoading() {
        presenterScope.launch {
            viewState.setLoading(false)
        }
    }

    override fun showLoading() {
        presenterScope.launch {
            viewState.setLoading(true)
        }
    }

    override fun showValidationError() {
        presenterScope.launch {
            viewState.showValidationError()
        }
    }

    override fun onHostValidated() {
        presenterScope.launch {
            viewState.onHostValidated()
        }
    }

    fun goBack() {
        presenterScope.launch {
            viewState.goBack()
        }
    }

    fun applyPortAndAddress(portString: CharSequence?, hostString: CharSequence?) {
        presenterScope.launch {
            // toString() on a null sequence gives "null"; that, empty input and values beyond Int
            // range leave the wizard data unchanged.
            val port = portString.toString().toIntOrNull() ?: return@launch
            // The entered port is stored as localPortNumber and the host text as bindAddress,
            // changing the constructor's wizard data in place.
            wizardData.localPortNumber = port
            wizardData.bindAddress = hostString.toString()
            viewState.showWizardData(wizardData)
        }
    }

    fun validateRemoteHost(host: CharSequence?) {
        presenterScope.launch {
            // Null host text is skipped, so neither the validator nor its callbacks are reached.
            host?.let {
                validator.validate(it)
            }
        }

    }
}
