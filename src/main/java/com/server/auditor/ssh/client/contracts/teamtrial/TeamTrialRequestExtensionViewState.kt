/*
 * Implements TeamTrialRequestExtensionView on top of CommandViewState. Each method passes a string
 * tag and a lambda that repeats the same call on a given view, and it picks either state or once.
 * Each tag equals its method name, so no two methods here share a tag. The lambdas capture the
 * arguments, so a recorded command applies the values of the original call, and for Calendar
 * parameters the very same instance, whenever it runs.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.fragments.team.dialogs.TeamTrialRequestExtensionScreen
import java.util.Calendar

/**
 * Records each TeamTrialRequestExtensionView call as a command before it reaches the attached views, so a view that
 * attaches later gets the state replayed; navigation and ring restarts run once.
 */
class TeamTrialRequestExtensionViewState : CommandViewState<TeamTrialRequestExtensionView>(), TeamTrialRequestExtensionView {

    /**
     * Goes through state like the ring and icon setters, not through once like the outcome calls.
     */
    override fun initProgress() = state("initProgress") { it.initProgress() }

    override fun navigateToEndOfTrial() = once("navigateToEndOfTrial") { it.navigateToEndOfTrial() }

    /**
     * The lambda holds the Calendar instance the caller passed, so any change made to it before
     * the command runs shows up in the view.
     */
    override fun onTrialExtended(year: Int, month: Int, extendedUntilDate: Calendar) = once("onTrialExtended") { it.onTrialExtended(year, month, extendedUntilDate) }

    /**
     * requestId is captured with the call and forwarded unchanged.
     */
    override fun showRejected(requestId: Int) = once("showRejected") { it.showRejected(requestId) }

    override fun applyCloseIcon() = state("applyCloseIcon") { it.applyCloseIcon() }

    override fun setIconIndeterminate(isIndeterminate: Boolean) = state("setIconIndeterminate") { it.setIconIndeterminate(isIndeterminate) }

    override fun setIconVisible(isVisible: Boolean) = state("setIconVisible") { it.setIconVisible(isVisible) }

    override fun setIconScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme) = state("setIconScheme") { it.setIconScheme(scheme) }

    override fun setIconLoading(isLoading: Boolean) = state("setIconLoading") { it.setIconLoading(isLoading) }

    /**
     * In the completion step, progress goes through state, while showCompletedState,
     * showTrialExtendedUntil and stopCompleteRing go through once.
     */
    override fun setCompleteStepProgress(progress: Int) = state("setCompleteStepProgress") { it.setCompleteStepProgress(progress) }

    override fun showCompletedState() = once("showCompletedState") { it.showCompletedState() }

    override fun showTrialExtendedUntil(trialExtendedUntil: Calendar) = once("showTrialExtendedUntil") { it.showTrialExtendedUntil(trialExtendedUntil) }

    override fun stopCompleteRing() = once("stopCompleteRing") { it.stopCompleteRing() }

    /**
     * Every ring follows the same split: the count, scheme, loading, indeterminate, visibility and
     * progress setters go through state, while reset and stop go through once.
     */
    override fun showMembersJoined(count: Int) = state("showMembersJoined") { it.showMembersJoined(count) }

    override fun setInvitationsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme) = state("setInvitationsScheme") { it.setInvitationsScheme(scheme) }

    override fun setInvitationsLoading(isLoading: Boolean) = state("setInvitationsLoading") { it.setInvitationsLoading(isLoading) }

    override fun setInvitationsIndeterminate(isIndeterminate: Boolean) = state("setInvitationsIndeterminate") { it.setInvitationsIndeterminate(isIndeterminate) }

    override fun setInvitationsSentVisible(isVisible: Boolean) = state("setInvitationsSentVisible") { it.setInvitationsSentVisible(isVisible) }

    /**
     * Reset and stop take no arguments, so the recorded command only repeats the call itself.
     */
    override fun resetInvitationsRing() = once("resetInvitationsRing") { it.resetInvitationsRing() }

    override fun stopInvitationsRing() = once("stopInvitationsRing") { it.stopInvitationsRing() }

    override fun showGroupsShared(count: Int) = state("showGroupsShared") { it.showGroupsShared(count) }

    override fun setGroupsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme) = state("setGroupsScheme") { it.setGroupsScheme(scheme) }

    /**
     * Invitations has no progress counterpart. Groups and hosts each take an Int progress that is
     * forwarded unchanged.
     */
    override fun setGroupsProgress(progress: Int) = state("setGroupsProgress") { it.setGroupsProgress(progress) }

    override fun setGroupsLoading(isLoading: Boolean) = state("setGroupsLoading") { it.setGroupsLoading(isLoading) }

    override fun setGroupsIndeterminate(isIndeterminate: Boolean) = state("setGroupsIndeterminate") { it.setGroupsIndeterminate(isIndeterminate) }

    override fun setGroupsCreatedVisible(isVisible: Boolean) = state("setGroupsCreatedVisible") { it.setGroupsCreatedVisible(isVisible) }

    override fun resetGroupsRing() = once("resetGroupsRing") { it.resetGroupsRing() }

    override fun stopGroupsRing() = once("stopGroupsRing") { it.stopGroupsRing() }

    override fun showHostsShared(count: Int) = state("showHostsShared") { it.showHostsShared(count) }

    override fun setHostsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme) = state("setHostsScheme") { it.setHostsScheme(scheme) }

    override fun setHostsProgress(progress: Int) = state("setHostsProgress") { it.setHostsProgress(progress) }

    override fun setHostsLoading(isLoading: Boolean) = state("setHostsLoading") { it.setHostsLoading(isLoading) }

    override fun setHostsIndeterminate(isIndeterminate: Boolean) = state("setHostsIndeterminate") { it.setHostsIndeterminate(isIndeterminate) }

    override fun setHostsCreatedVisible(isVisible: Boolean) = state("setHostsCreatedVisible") { it.setHostsCreatedVisible(isVisible) }

    /**
     * The hosts ring reset and stop mirror the groups and invitations pairs above.
     */
    override fun resetHostsRing() = once("resetHostsRing") { it.resetHostsRing() }

    override fun stopHostsRing() = once("stopHostsRing") { it.stopHostsRing() }
}

