package com.server.auditor.ssh.client.contracts

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Records each TeamTrialOwnerView call as a command before it reaches the attached views, so a view that
 * attaches later gets the state replayed; navigation and ring restarts run once.
 */
class TeamTrialOwnerViewState : MvpViewState<TeamTrialOwnerView>(), TeamTrialOwnerView {

    override fun showLoading() = command("showLoading", AddToEndSingleStrategy::class.java) { it.showLoading() }

    override fun hideLoading() = command("hideLoading", AddToEndSingleStrategy::class.java) { it.hideLoading() }

    override fun onVaultSetupSuccess() = command("onVaultSetupSuccess", OneExecutionStateStrategy::class.java) { it.onVaultSetupSuccess() }

    override fun onVaultSetupFailed() = command("onVaultSetupFailed", OneExecutionStateStrategy::class.java) { it.onVaultSetupFailed() }

    private fun command(tag: String, strategy: Class<out StateStrategy>, call: (TeamTrialOwnerView) -> Unit) {
        val command = object : ViewCommand<TeamTrialOwnerView>(tag, strategy) {
            override fun apply(mvpView: TeamTrialOwnerView) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }
}

