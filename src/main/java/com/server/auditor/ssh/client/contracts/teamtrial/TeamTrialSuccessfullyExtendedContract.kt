package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.MvpView
import java.util.Calendar

/** The screen that tells the team trial was extended: until when, how many days are left, then the team. */
interface TeamTrialSuccessfullyExtendedContract : MvpView {
    fun onTrialExtended(extendedUntilDate: Calendar, days: Int)
    fun startAnimation()
    fun openTeamScreen()
}
