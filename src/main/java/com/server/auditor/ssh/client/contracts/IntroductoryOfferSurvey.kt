package com.server.auditor.ssh.client.contracts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The answers of one page of the introductory offer survey. A page hands its answer to the survey
 * screen through the survey flow's saved state, so each answer is Parcelable; completed is set
 * when the page is submitted or skipped.
 */
sealed class IntroductoryOfferSurvey : Parcelable {

    abstract var completed: Boolean

    fun isCompleted(): Boolean = completed

    @Parcelize
    data class AppUsageType(
        var selectedType: IntroductoryOfferSurveyAppUsageType? = null,
        override var completed: Boolean = false,
    ) : IntroductoryOfferSurvey()

    @Parcelize
    data class ManageDevices(
        val selectedTypes: MutableSet<IntroductoryOfferSurveyManageDeviceType> = mutableSetOf(),
        override var completed: Boolean = false,
    ) : IntroductoryOfferSurvey()

    @Parcelize
    data class NeededTools(
        val selectedTools: MutableSet<IntroductoryOfferSurveyNeededToolType> = mutableSetOf(),
        override var completed: Boolean = false,
    ) : IntroductoryOfferSurvey()
}

/** What the app is used for: one answer. */
sealed class IntroductoryOfferSurveyAppUsageType : Parcelable {
    @Parcelize
    data object Personal : IntroductoryOfferSurveyAppUsageType()

    @Parcelize
    data object Work : IntroductoryOfferSurveyAppUsageType()

    @Parcelize
    data object Education : IntroductoryOfferSurveyAppUsageType()
}

/** The kinds of devices managed: any number of answers. */
enum class IntroductoryOfferSurveyManageDeviceType {
    OnPremiseServers, NetworkDevices, IoTDevices, CloudInfrastructure, Hardware, Other
}

/** The tools needed, one per option of the needed-tools page: any number of answers. */
enum class IntroductoryOfferSurveyNeededToolType {
    OptionB, OptionF, OptionJ, OptionN, OptionQ, OptionS
}
