package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSuccessfullyExtendedContract
import moxy.MvpPresenter
import java.util.Calendar

/**
 * The extended team trial: shows the new end and the days left, plays the animation; closing (or
 * Back) opens the team screen.
 */
class TeamTrialSuccessfullyExtendedScreenPresenter(
    private val extendedDays: Int,
    private val trialDays: Int,
    private val extendedUntilDate: Calendar,
) : MvpPresenter<TeamTrialSuccessfullyExtendedContract>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.onTrialExtended(extendedUntilDate, trialDays)
        viewState.startAnimation()
    }

    fun onBackPressed() {
        viewState.openTeamScreen()
    }

    fun onCloseTeamTrialSuccessfullyExtendedScreen() {
        viewState.openTeamScreen()
    }
}
