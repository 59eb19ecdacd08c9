package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.contracts.CommandViewState
import java.util.Calendar

/**
 * Records each TeamTrialSuccessfullyExtendedContract call as a command before it reaches the attached views, so a view that
 * attaches later gets the state replayed; navigation and ring restarts run once.
 */
class TeamTrialSuccessfullyExtendedContractState : CommandViewState<TeamTrialSuccessfullyExtendedContract>(), TeamTrialSuccessfullyExtendedContract {

    override fun onTrialExtended(extendedUntilDate: Calendar, days: Int) = state("onTrialExtended") { it.onTrialExtended(extendedUntilDate, days) }

    override fun startAnimation() = once("startAnimation") { it.startAnimation() }

    override fun openTeamScreen() = once("openTeamScreen") { it.openTeamScreen() }
}

