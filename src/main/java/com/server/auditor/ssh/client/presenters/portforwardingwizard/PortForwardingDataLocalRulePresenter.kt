/*
 * Drives the local-rule step of the port-forwarding wizard: on first attach it logs the screen
 * opening and sets up the view and its fields, then passes validator callbacks on to the view
 * state. This step keeps no wizard data, so a parsed port and the host text go straight to the
 * view. Host text is checked by a DestinationHostValidator that reports back through the
 * overridden listener methods.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingDataLocalRuleView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import analytics.AnalyticsEvents
import validation.DestinationHostValidator

class PortForwardingDataLocalRulePresenter : MvpPresenter<PortForwardingDataLocalRuleView>(),
        DestinationHostValidator.PortValidatorListener {

    private val validator = DestinationHostValidator(this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // These calls run directly rather than in a launched coroutine, so setupView always runs
        // before setupFields.
        AnalyticsEvents.logLocalRuleScreenOpened()
        viewState.setupView()
        viewState.setupFields()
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
            // Non-numeric, empty or null text, or a number beyond Int range, shows nothing; the
            // port is only shown, not stored.
            val port = portString.toString().toIntOrNull() ?: return@launch
            viewState.showPortAndAddress(port, hostString.toString())
        }
    }

    fun validateLocalHost(host: CharSequence?) {
        presenterScope.launch {
            // Null host text is skipped, so no loading or validation callback follows.
            host?.let {
                validator.validate(it)
            }
        }
    }
}
