package com.server.auditor.ssh.client.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the team trial owner chose to do when the trial ends. */
sealed class EndOfTeamTrialTargetAction : Parcelable {

    @Parcelize
    data class BuyProMonthlyPlan(val price: String) : EndOfTeamTrialTargetAction()

    @Parcelize
    data class BuyProYearlyPlan(val price: String) : EndOfTeamTrialTargetAction()

    @Parcelize
    data object DowngradeToProPlan : EndOfTeamTrialTargetAction()

    @Parcelize
    data object DowngradeToStarterPlan : EndOfTeamTrialTargetAction()
}
