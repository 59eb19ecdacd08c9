/*
 * Drives a multi-select survey screen. Each of the six checkbox setters echoes the choice to the
 * view and adds or removes one device type in a single shared survey object, which also enables or
 * disables the continue button. Submit, skip and reset each end the survey differently. Every
 * re-attach redraws the checkboxes from that same object, so the selection outlives view
 * recreation.
 */
package com.server.auditor.ssh.client.presenters

import app.analytics.AvoAnalytics

import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyManageDeviceType
import com.server.auditor.ssh.client.contracts.ManageDevicesSurveyView

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class ManageDevicesSurveyPresenter : MvpPresenter<ManageDevicesSurveyView>() {
    private val surveyStore = AvoAnalytics.getInstance()

    /**
     * This is the only state the presenter keeps: its selectedTypes and completed flag are changed
     * by the setters and end actions, and every change is pushed to the view through updateSurvey.
     */
    private val survey = IntroductoryOfferSurvey.ManageDevices()

    /**
     * Like the other five setters, this launches on presenterScope and tells the view the checkbox
     * state before the selection changes.
     */
    fun setOnPremiseServers(value: Boolean) {
        presenterScope.launch {
            viewState.setOnPremiseServersChecked(value)
            applyTypeSelection(IntroductoryOfferSurveyManageDeviceType.OnPremiseServers, value)
        }
    }

    fun setNetworkDevices(value: Boolean) {
        presenterScope.launch {
            viewState.setNetworkDevicesChecked(value)
            applyTypeSelection(IntroductoryOfferSurveyManageDeviceType.NetworkDevices, value)
        }
    }

    fun setIoTDevices(value: Boolean) {
        presenterScope.launch {
            viewState.setIoTDevicesChecked(value)
            applyTypeSelection(IntroductoryOfferSurveyManageDeviceType.IoTDevices, value)
        }
    }

    fun setCloudInfrastructure(value: Boolean) {
        presenterScope.launch {
            viewState.setCloudInfrastructureChecked(value)
            applyTypeSelection(IntroductoryOfferSurveyManageDeviceType.CloudInfrastructure, value)
        }
    }

    fun setHardware(value: Boolean) {
        presenterScope.launch {
            viewState.setHardwareChecked(value)
            applyTypeSelection(IntroductoryOfferSurveyManageDeviceType.Hardware, value)
        }
    }

    fun setOtherDevices(value: Boolean) {
        presenterScope.launch {
            viewState.setOtherChecked(value)
            applyTypeSelection(IntroductoryOfferSurveyManageDeviceType.Other, value)
        }
    }

    /**
     * For example, checking Hardware and then unchecking it leaves selectedTypes empty, so
     * isNotEmpty() is false and the continue button is disabled again.
     */
    private fun applyTypeSelection(
        type: IntroductoryOfferSurveyManageDeviceType,
        value: Boolean
    ) {
        if (value) {
            survey.selectedTypes.add(type)
        } else {
            survey.selectedTypes.remove(type)
        }
        viewState.setContinueButtonEnabled(survey.selectedTypes.isNotEmpty())
        viewState.updateSurvey(survey)
    }

    /**
     * This keeps the chosen types, hands the completed survey to surveyStore, and only then tells
     * the view to finish.
     */
    fun submitSurvey() {
        presenterScope.launch {
            survey.completed = true
            viewState.updateSurvey(survey)

            surveyStore.sendManageDevicesSurvey(survey)

            viewState.finishSurvey()
        }
    }

    fun skipSurvey() {
        presenterScope.launch {
            survey.completed = true
            // The selection is cleared before updateSurvey, so a skipped survey reaches the view
            // as completed with no types.
            survey.selectedTypes.clear()
            viewState.updateSurvey(survey)

            surveyStore.sendManageDevicesSurveySkipped()

            viewState.finishSurvey()
        }
    }

    /**
     * Unlike skip, this sets completed back to false and sends nothing to surveyStore before
     * navigating back.
     */
    fun resetSurvey() {
        presenterScope.launch {
            survey.completed = false
            survey.selectedTypes.clear()
            viewState.updateSurvey(survey)
            viewState.navigateBack()
        }
    }

    override fun attachView(view: ManageDevicesSurveyView?) {
        super.attachView(view)

        // This runs on every attach, so a survey that was already submitted or skipped is reopened
        // as not completed, and its kept types are redrawn below.
        survey.completed = false

        // Restore the checkbox states from the current selection
        viewState.setOnPremiseServersChecked(survey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.OnPremiseServers))
        viewState.setNetworkDevicesChecked(survey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.NetworkDevices))
        viewState.setIoTDevicesChecked(survey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.IoTDevices))
        viewState.setCloudInfrastructureChecked(survey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.CloudInfrastructure))
        viewState.setHardwareChecked(survey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.Hardware))
        viewState.setOtherChecked(survey.selectedTypes.contains(IntroductoryOfferSurveyManageDeviceType.Other))

        viewState.updateSurvey(survey)
    }

    /**
     * This runs only for the first attached view, so initView is not repeated when the view is
     * recreated.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }
}
