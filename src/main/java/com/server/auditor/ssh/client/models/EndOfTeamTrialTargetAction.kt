package com.server.auditor.ssh.client.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the team trial owner chose to do when the trial ends. */
sealed class EndOfTeamTrialTargetAction : Parcelable {

    @Parcelize
    data object BuyProMonthlyPlan : EndOfTeamTrialTargetAction()

    @Parcelize
    data object BuyProYearlyPlan : EndOfTeamTrialTargetAction()

    @Parcelize
    data object DowngradeToProPlan : EndOfTeamTrialTargetAction()

    @Parcelize
    data object DowngradeToStarterPlan : EndOfTeamTrialTargetAction()
}
