/*
 * Handles the local-port step of a dynamic port-forwarding wizard. Typed port text goes to a
 * DestinationHostValidator, which reports back through this presenter's listener callbacks
 * (showLoading, hideLoading, showPortError, hideError), and each callback is relayed to the view.
 * On save, the port and bind address are written into the shared wizard data, which is then handed
 * to the view. Every view update is launched in presenterScope.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import android.text.TextUtils
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingWizardView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import validation.DestinationHostValidator
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import analytics.AnalyticsEvents

class PortForwardingDynamicRuleLocalPortPresenter(private val wizardData: PortForwardingWizardData) : MvpPresenter<PortForwardingWizardView>(), DestinationHostValidator.PortValidatorListener {
    private val portValidator: DestinationHostValidator

    override fun showLoading() {
        presenterScope.launch {
            viewState.setLoading(true)
        }
    }

    override fun hideLoading() {
        presenterScope.launch {
            viewState.setLoading(false)
        }
    }

    fun clearLocalPort() {
        presenterScope.launch {
            viewState.clearLocalPort()
        }
    }

    fun saveLocalPort(portNumber: CharSequence?, bindAddress: CharSequence?) {
        presenterScope.launch {
            // isDigitsOnly lets an empty string through, but toIntOrNull then returns null for it
            // and for overflowing input such as "99999999999", so the launch returns without
            // saving and the view gets no callback.
            if (portNumber != null && TextUtils.isDigitsOnly(portNumber)) {
                val localPortNumber = portNumber.toString().toIntOrNull() ?: return@launch
                val bindAddressString = bindAddress.toString()
                wizardData.setLocalPortNumber(localPortNumber)
                wizardData.setBindAddress(bindAddressString)
                viewState.onLocalPortSaved(wizardData)
            }
        }
    }

    fun validatePort(portNumber: CharSequence?) {
        presenterScope.launch {
            // Null input is skipped, so the validator never runs and the current error state stays
            // as it is.
            portNumber?.let {
                portValidator.validate(it)
            }
        }
    }

    override fun showPortError() {
        presenterScope.launch {
            viewState.showPortError()
        }
    }

    override fun hideError() {
        presenterScope.launch {
            viewState.hideError()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            AnalyticsEvents.logPortForwardingLocalPortScreen()
            viewState.initViews()
        }
    }

    init {
        // The validator gets this presenter as its listener, so it needs no other setup before
        // validatePort is called.
        portValidator = DestinationHostValidator(this)
    }
}
