package com.server.auditor.ssh.client.contracts.teamtrial

import java.util.Calendar
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Records each TeamTrialSuccessfullyExtendedContract call as a command before it reaches the attached views, so a view that
 * attaches later gets the state replayed; navigation and ring restarts run once.
 */
class TeamTrialSuccessfullyExtendedContractState : MvpViewState<TeamTrialSuccessfullyExtendedContract>(), TeamTrialSuccessfullyExtendedContract {

    override fun onTrialExtended(extendedUntilDate: Calendar, days: Int) = command("onTrialExtended", AddToEndSingleStrategy::class.java) { it.onTrialExtended(extendedUntilDate, days) }

    override fun startAnimation() = command("startAnimation", OneExecutionStateStrategy::class.java) { it.startAnimation() }

    override fun openTeamScreen() = command("openTeamScreen", OneExecutionStateStrategy::class.java) { it.openTeamScreen() }

    private fun command(tag: String, strategy: Class<out StateStrategy>, call: (TeamTrialSuccessfullyExtendedContract) -> Unit) {
        val command = object : ViewCommand<TeamTrialSuccessfullyExtendedContract>(tag, strategy) {
            override fun apply(mvpView: TeamTrialSuccessfullyExtendedContract) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }
}

