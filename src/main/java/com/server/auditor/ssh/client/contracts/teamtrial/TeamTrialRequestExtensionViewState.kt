package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.fragments.team.dialogs.TeamTrialRequestExtensionScreen
import java.util.Calendar
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Records each TeamTrialRequestExtensionView call as a command before it reaches the attached views, so a view that
 * attaches later gets the state replayed; navigation and ring restarts run once.
 */
class TeamTrialRequestExtensionViewState : MvpViewState<TeamTrialRequestExtensionView>(), TeamTrialRequestExtensionView {

    override fun initProgress() = command("initProgress", AddToEndSingleStrategy::class.java) { it.initProgress() }

    override fun navigateToEndOfTrial() = command("navigateToEndOfTrial", OneExecutionStateStrategy::class.java) { it.navigateToEndOfTrial() }

    override fun onTrialExtended(year: Int, month: Int, extendedUntilDate: Calendar) = command("onTrialExtended", OneExecutionStateStrategy::class.java) { it.onTrialExtended(year, month, extendedUntilDate) }

    override fun showRejected(requestId: Int) = command("showRejected", OneExecutionStateStrategy::class.java) { it.showRejected(requestId) }

    override fun applyCloseIcon() = command("applyCloseIcon", AddToEndSingleStrategy::class.java) { it.applyCloseIcon() }

    override fun setIconIndeterminate(isIndeterminate: Boolean) = command("setIconIndeterminate", AddToEndSingleStrategy::class.java) { it.setIconIndeterminate(isIndeterminate) }

    override fun setIconVisible(isVisible: Boolean) = command("setIconVisible", AddToEndSingleStrategy::class.java) { it.setIconVisible(isVisible) }

    override fun setIconScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme) = command("setIconScheme", AddToEndSingleStrategy::class.java) { it.setIconScheme(scheme) }

    override fun setIconLoading(isLoading: Boolean) = command("setIconLoading", AddToEndSingleStrategy::class.java) { it.setIconLoading(isLoading) }

    override fun setCompleteStepProgress(progress: Int) = command("setCompleteStepProgress", AddToEndSingleStrategy::class.java) { it.setCompleteStepProgress(progress) }

    override fun showCompletedState() = command("showCompletedState", OneExecutionStateStrategy::class.java) { it.showCompletedState() }

    override fun showTrialExtendedUntil(trialExtendedUntil: Calendar) = command("showTrialExtendedUntil", OneExecutionStateStrategy::class.java) { it.showTrialExtendedUntil(trialExtendedUntil) }

    override fun stopCompleteRing() = command("stopCompleteRing", OneExecutionStateStrategy::class.java) { it.stopCompleteRing() }

    override fun showMembersJoined(count: Int) = command("showMembersJoined", AddToEndSingleStrategy::class.java) { it.showMembersJoined(count) }

    override fun setInvitationsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme) = command("setInvitationsScheme", AddToEndSingleStrategy::class.java) { it.setInvitationsScheme(scheme) }

    override fun setInvitationsLoading(isLoading: Boolean) = command("setInvitationsLoading", AddToEndSingleStrategy::class.java) { it.setInvitationsLoading(isLoading) }

    override fun setInvitationsIndeterminate(isIndeterminate: Boolean) = command("setInvitationsIndeterminate", AddToEndSingleStrategy::class.java) { it.setInvitationsIndeterminate(isIndeterminate) }

    override fun setInvitationsSentVisible(isVisible: Boolean) = command("setInvitationsSentVisible", AddToEndSingleStrategy::class.java) { it.setInvitationsSentVisible(isVisible) }

    override fun resetInvitationsRing() = command("resetInvitationsRing", OneExecutionStateStrategy::class.java) { it.resetInvitationsRing() }

    override fun stopInvitationsRing() = command("stopInvitationsRing", OneExecutionStateStrategy::class.java) { it.stopInvitationsRing() }

    override fun showGroupsShared(count: Int) = command("showGroupsShared", AddToEndSingleStrategy::class.java) { it.showGroupsShared(count) }

    override fun setGroupsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme) = command("setGroupsScheme", AddToEndSingleStrategy::class.java) { it.setGroupsScheme(scheme) }

    override fun setGroupsProgress(progress: Int) = command("setGroupsProgress", AddToEndSingleStrategy::class.java) { it.setGroupsProgress(progress) }

    override fun setGroupsLoading(isLoading: Boolean) = command("setGroupsLoading", AddToEndSingleStrategy::class.java) { it.setGroupsLoading(isLoading) }

    override fun setGroupsIndeterminate(isIndeterminate: Boolean) = command("setGroupsIndeterminate", AddToEndSingleStrategy::class.java) { it.setGroupsIndeterminate(isIndeterminate) }

    override fun setGroupsCreatedVisible(isVisible: Boolean) = command("setGroupsCreatedVisible", AddToEndSingleStrategy::class.java) { it.setGroupsCreatedVisible(isVisible) }

    override fun resetGroupsRing() = command("resetGroupsRing", OneExecutionStateStrategy::class.java) { it.resetGroupsRing() }

    override fun stopGroupsRing() = command("stopGroupsRing", OneExecutionStateStrategy::class.java) { it.stopGroupsRing() }

    override fun showHostsShared(count: Int) = command("showHostsShared", AddToEndSingleStrategy::class.java) { it.showHostsShared(count) }

    override fun setHostsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme) = command("setHostsScheme", AddToEndSingleStrategy::class.java) { it.setHostsScheme(scheme) }

    override fun setHostsProgress(progress: Int) = command("setHostsProgress", AddToEndSingleStrategy::class.java) { it.setHostsProgress(progress) }

    override fun setHostsLoading(isLoading: Boolean) = command("setHostsLoading", AddToEndSingleStrategy::class.java) { it.setHostsLoading(isLoading) }

    override fun setHostsIndeterminate(isIndeterminate: Boolean) = command("setHostsIndeterminate", AddToEndSingleStrategy::class.java) { it.setHostsIndeterminate(isIndeterminate) }

    override fun setHostsCreatedVisible(isVisible: Boolean) = command("setHostsCreatedVisible", AddToEndSingleStrategy::class.java) { it.setHostsCreatedVisible(isVisible) }

    override fun resetHostsRing() = command("resetHostsRing", OneExecutionStateStrategy::class.java) { it.resetHostsRing() }

    override fun stopHostsRing() = command("stopHostsRing", OneExecutionStateStrategy::class.java) { it.stopHostsRing() }

    private fun command(tag: String, strategy: Class<out StateStrategy>, call: (TeamTrialRequestExtensionView) -> Unit) {
        val command = object : ViewCommand<TeamTrialRequestExtensionView>(tag, strategy) {
            override fun apply(mvpView: TeamTrialRequestExtensionView) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }
}

