/*
 * Holds the view-state providers for the survey flow's screens, then one CommandViewState subclass
 * for each of their view interfaces. Each provider returns a new view state of its screen's type
 * on every call. Each view state implements its view and forwards every call to state or once
 * under a string tag, with the arguments captured in a lambda. Progress, checkbox, option and
 * button setters go through state, while closing, going back, retrying and submitting go through
 * once.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.AppUsageSurveyView
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.IntroductoryOfferBeforeSurveyView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferGranted
import com.server.auditor.ssh.client.contracts.IntroductoryOfferNetworkErrorView
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurvey
import com.server.auditor.ssh.client.contracts.IntroductoryOfferSurveyView
import com.server.auditor.ssh.client.contracts.ManageDevicesSurveyView
import com.server.auditor.ssh.client.contracts.NeededToolsSurveyView
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds each provider by the presenter's class name plus "$$ViewStateProvider".
class `IntroductoryOfferSurveyScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Every call creates a new view state, so no screen shares one with another.
     */
    override fun getViewState(): MvpViewState<out MvpView> = IntroductoryOfferSurveyViewState()
}

class `AppUsageSurveyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = AppUsageSurveyViewState()
}

class `ManageDevicesSurveyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ManageDevicesSurveyViewState()
}

class `NeededToolsSurveyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = NeededToolsSurveyViewState()
}

class `IntroductoryOfferNetworkErrorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = IntroductoryOfferNetworkErrorViewState()
}

class `IntroductoryOfferBeforeSurveyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = IntroductoryOfferBeforeSurveyViewState()
}

/**
 * Each page's progress setter and setProgress keep their own tags, so updating one page's progress
 * does not share a tag with another page.
 */
class IntroductoryOfferSurveyViewState : CommandViewState<IntroductoryOfferSurveyView>(), IntroductoryOfferSurveyView {
    override fun showInitialState() = state("showInitialState") { it.showInitialState() }
    override fun setFirstPageProgress(progress: Int) = state("setFirstPageProgress") { it.setFirstPageProgress(progress) }
    override fun setSecondPageProgress(progress: Int) = state("setSecondPageProgress") { it.setSecondPageProgress(progress) }
    override fun setThirdPageProgress(progress: Int) = state("setThirdPageProgress") { it.setThirdPageProgress(progress) }
    override fun setAppUsageProgress(progress: Int) = state("setAppUsageProgress") { it.setAppUsageProgress(progress) }
    override fun setManageDevicesProgress(progress: Int) = state("setManageDevicesProgress") { it.setManageDevicesProgress(progress) }
    override fun setProgress(progress: Int) = state("setProgress") { it.setProgress(progress) }
    override fun goBack() = once("goBack") { it.goBack() }
    /**
     * showProgress and hideProgress share "progress", which is the only tag shared within this
     * class.
     */
    override fun showProgress() = state("progress") { it.showProgress() }
    override fun hideProgress() = state("progress") { it.hideProgress() }
    override fun showOfferGranted(introductoryOfferGranted: IntroductoryOfferGranted) =
        once("showOfferGranted") { it.showOfferGranted(introductoryOfferGranted) }
    override fun showOfferUnavailable() = once("showOfferUnavailable") { it.showOfferUnavailable() }
    override fun showError() = once("showError") { it.showError() }
    override fun showEducationStep() = once("showEducationStep") { it.showEducationStep() }
    override fun close() = once("close") { it.close() }
}

class AppUsageSurveyViewState : CommandViewState<AppUsageSurveyView>(), AppUsageSurveyView {
    override fun initView() = state("initView") { it.initView() }
    /**
     * initSurvey accepts a null usage type and updateSurvey does not; both go through state under
     * separate tags.
     */
    override fun initSurvey(usageType: IntroductoryOfferSurvey.AppUsageType?) = state("initSurvey") { it.initSurvey(usageType) }
    override fun updateSurvey(usageType: IntroductoryOfferSurvey.AppUsageType) = state("updateSurvey") { it.updateSurvey(usageType) }
    override fun setContinueButtonEnabled(enabled: Boolean) = state("setContinueButtonEnabled") { it.setContinueButtonEnabled(enabled) }
    override fun closeSurvey() = once("closeSurvey") { it.closeSurvey() }
}

class ManageDevicesSurveyViewState : CommandViewState<ManageDevicesSurveyView>(), ManageDevicesSurveyView {
    override fun initView() = state("initView") { it.initView() }
    /**
     * Each of the six checkbox setters has its own tag, which no other box shares.
     */
    override fun setOnPremiseServersChecked(isChecked: Boolean) = state("setOnPremiseServersChecked") { it.setOnPremiseServersChecked(isChecked) }
    override fun setNetworkDevicesChecked(isChecked: Boolean) = state("setNetworkDevicesChecked") { it.setNetworkDevicesChecked(isChecked) }
    override fun setIoTDevicesChecked(isChecked: Boolean) = state("setIoTDevicesChecked") { it.setIoTDevicesChecked(isChecked) }
    override fun setCloudInfrastructureChecked(isChecked: Boolean) = state("setCloudInfrastructureChecked") { it.setCloudInfrastructureChecked(isChecked) }
    override fun setHardwareChecked(isChecked: Boolean) = state("setHardwareChecked") { it.setHardwareChecked(isChecked) }
    override fun setOtherChecked(isChecked: Boolean) = state("setOtherChecked") { it.setOtherChecked(isChecked) }
    override fun setContinueButtonEnabled(isEnabled: Boolean) = state("setContinueButtonEnabled") { it.setContinueButtonEnabled(isEnabled) }
    /**
     * updateSurvey passes the whole ManageDevices survey in one call, in addition to the per-box
     * setters.
     */
    override fun updateSurvey(survey: IntroductoryOfferSurvey.ManageDevices) = state("updateSurvey") { it.updateSurvey(survey) }
    override fun finishSurvey() = once("finishSurvey") { it.finishSurvey() }
    override fun navigateBack() = once("navigateBack") { it.navigateBack() }
}

class NeededToolsSurveyViewState : CommandViewState<NeededToolsSurveyView>(), NeededToolsSurveyView {
    /**
     * onBindRequested goes through state, and the close and submit events go through once.
     */
    override fun onBindRequested() = state("onBindRequested") { it.onBindRequested() }
    override fun onSurveyClosed() = once("onSurveyClosed") { it.onSurveyClosed() }
    /**
     * The submitted NeededTools value is captured in the lambda when the call is made.
     */
    override fun onSurveySubmitted(checkedItems: IntroductoryOfferSurvey.NeededTools) = once("onSurveySubmitted") { it.onSurveySubmitted(checkedItems) }
    /**
     * The six option setters each use their own tag, named after the method.
     */
    override fun setOptionBChecked(checked: Boolean) = state("setOptionBChecked") { it.setOptionBChecked(checked) }
    override fun setOptionFChecked(checked: Boolean) = state("setOptionFChecked") { it.setOptionFChecked(checked) }
    override fun setOptionJChecked(checked: Boolean) = state("setOptionJChecked") { it.setOptionJChecked(checked) }
    override fun setOptionNChecked(checked: Boolean) = state("setOptionNChecked") { it.setOptionNChecked(checked) }
    override fun setOptionQChecked(checked: Boolean) = state("setOptionQChecked") { it.setOptionQChecked(checked) }
    override fun setOptionSChecked(checked: Boolean) = state("setOptionSChecked") { it.setOptionSChecked(checked) }
}

/**
 * initView goes through state, and both result calls go through once.
 */
class IntroductoryOfferNetworkErrorViewState : CommandViewState<IntroductoryOfferNetworkErrorView>(), IntroductoryOfferNetworkErrorView {
    override fun initView() = state("initView") { it.initView() }
    override fun returnRetryResult() = once("returnRetryResult") { it.returnRetryResult() }
    override fun closeWithResult() = once("closeWithResult") { it.closeWithResult() }
}

/**
 * IntroductoryOfferBeforeSurveyPresenter's onFirstViewAttach calls onViewReady here, and its
 * handleBack and onContinueClick call the two once commands.
 */
class IntroductoryOfferBeforeSurveyViewState : CommandViewState<IntroductoryOfferBeforeSurveyView>(), IntroductoryOfferBeforeSurveyView {
    override fun onViewReady() = state("onViewReady") { it.onViewReady() }
    override fun onNavigateBack() = once("onNavigateBack") { it.onNavigateBack() }
    override fun openSurvey() = once("openSurvey") { it.openSurvey() }
}
