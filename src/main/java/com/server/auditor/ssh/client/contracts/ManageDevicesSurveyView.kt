/*
 * Declares the calls a presenter makes on the device-management survey page: setting up the view,
 * ticking each device category, enabling Continue, receiving the updated answers, and finishing or
 * going back.
 */
package com.server.auditor.ssh.client.contracts

import moxy.MvpView

/** The survey page that asks which kinds of devices are managed. */
interface ManageDevicesSurveyView : MvpView {
    fun initView()
    fun setOnPremiseServersChecked(isChecked: Boolean)
    fun setNetworkDevicesChecked(isChecked: Boolean)
    fun setIoTDevicesChecked(isChecked: Boolean)
    fun setCloudInfrastructureChecked(isChecked: Boolean)
    fun setHardwareChecked(isChecked: Boolean)
    fun setOtherChecked(isChecked: Boolean)
    fun setContinueButtonEnabled(isEnabled: Boolean)
    fun updateSurvey(survey: IntroductoryOfferSurvey.ManageDevices)
    fun finishSurvey()
    fun navigateBack()
}
