package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Records each S3Tree call as a command before it reaches the attached views, so a view that
 * attaches later gets the state replayed; navigation and ring restarts run once.
 */
class S3TreeState : MvpViewState<S3Tree>(), S3Tree {

    override fun showProgress() = command("showProgress", AddToEndSingleStrategy::class.java) { it.showProgress() }

    override fun showCompleted() = command("showCompleted", OneExecutionStateStrategy::class.java) { it.showCompleted() }

    override fun showError() = command("showError", OneExecutionStateStrategy::class.java) { it.showError() }

    override fun showTargetAction(teamTrialTargetAction: EndOfTeamTrialTargetAction) = command("showTargetAction", OneExecutionStateStrategy::class.java) { it.showTargetAction(teamTrialTargetAction) }

    private fun command(tag: String, strategy: Class<out StateStrategy>, call: (S3Tree) -> Unit) {
        val command = object : ViewCommand<S3Tree>(tag, strategy) {
            override fun apply(mvpView: S3Tree) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }
}

