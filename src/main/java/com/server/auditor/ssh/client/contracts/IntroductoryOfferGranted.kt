package com.server.auditor.ssh.client.contracts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Calendar

/** The offer the user got at the end of the introductory offer flow. */
sealed class IntroductoryOfferGranted : Parcelable {

    @Parcelize
    data object FreeTrial : IntroductoryOfferGranted()

    @Parcelize
    data object Education : IntroductoryOfferGranted()

    /** A purchase whose free period ends on the first charge date. */
    @Parcelize
    data class Purchased(val firstPaymentChargeDate: Calendar) : IntroductoryOfferGranted()
}
