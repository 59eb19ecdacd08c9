/*
 * Drives the label step of the port forwarding wizard. On first attach it reads the forwarding
 * type from the shared wizard data, logs the matching analytics event and passes the view a pair
 * of string resources. As the user types, it enables saving only for labels that contain
 * non-whitespace text. Its other methods relay finish and error requests to the view through the
 * presenter's coroutine scope.
 */
package com.server.auditor.ssh.client.presenters.portforwardingwizard

import analytics.AnalyticsEvents
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.portforwardingwizard.PortForwardingLabelView
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class PortForwardingLabelPresenter(
    private val wizardData: PortForwardingWizardData
) : MvpPresenter<PortForwardingLabelView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // 0 = local, 1 = remote, 2 = dynamic forwarding
        when(wizardData.portForwardingType) {
            0 -> {
                AnalyticsEvents.logLocalForwardingOpened()
                viewState.setForwardingTitles(R.string.local_forwarding_title,
                                              R.string.port_forwarding_default_local_title)
            }
            1 -> {
                AnalyticsEvents.logRemoteForwardingOpened()
                viewState.setForwardingTitles(R.string.remote_forwarding_title,
                                              R.string.port_forwarding_default_remote_title)
            }
            2 -> {
                AnalyticsEvents.logDynamicForwardingOpened()
                viewState.setForwardingTitles(R.string.dynamic_forwarding_title,
                                              R.string.port_forwarding_default_dynamic_title)
            }
        }
    }

    fun requestFinishLabelInput() {
        presenterScope.launch {
            viewState.finishLabelInput()
        }
    }

    fun requestLabelValidationError() {
        presenterScope.launch {
            viewState.showLabelValidationError()
        }
    }

    fun validateLabel(text: CharSequence?) {
        presenterScope.launch {
            // Null text leaves the save button in whatever state it already had.
            if (text != null) {
                // isBlank is already true for empty text, so a label such as "   " disables saving
                // just as "" does.
                if (text.isEmpty() || text.isBlank()) {
                    viewState.setSaveEnabled(false)
                } else {
                    viewState.setSaveEnabled(true)
                }
            }
        }
    }

}
