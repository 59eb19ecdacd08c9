/*
 * Declares the calls the team trial extension screen accepts: per-ring setters for the
 * invitations, groups and hosts rings and for the completion icon, reset and stop calls for the
 * rings, and three outcome calls. TeamTrialRequestExtensionViewState implements it to record and
 * forward each call.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.fragments.team.dialogs.TeamTrialRequestExtensionScreen
import moxy.MvpView
import java.util.Calendar

/**
 * The team trial extension request screen: four steps (invitations, groups, hosts, the request),
 * each a ring with its colour scheme, progress and count, then the extended, rejected or oops screen.
 */
interface TeamTrialRequestExtensionView : MvpView {
    fun initProgress()
    /**
     * These are the three outcome calls, and TeamTrialRequestExtensionViewState sends each of them
     * through once, unlike the ring setters.
     */
    fun navigateToEndOfTrial()
    fun onTrialExtended(year: Int, month: Int, extendedUntilDate: Calendar)
    fun showRejected(requestId: Int)
    fun applyCloseIcon()
    fun setIconIndeterminate(isIndeterminate: Boolean)
    fun setIconVisible(isVisible: Boolean)
    fun setIconScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme)
    fun setIconLoading(isLoading: Boolean)
    /**
     * Progress for the completion step, set apart from the setIcon calls above.
     */
    fun setCompleteStepProgress(progress: Int)
    fun showCompletedState()
    fun showTrialExtendedUntil(trialExtendedUntil: Calendar)
    fun stopCompleteRing()
    fun showMembersJoined(count: Int)
    /**
     * The invitations ring has no progress setter, unlike the groups and hosts rings below, and
     * its count arrives through showMembersJoined.
     */
    fun setInvitationsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme)
    fun setInvitationsLoading(isLoading: Boolean)
    fun setInvitationsIndeterminate(isIndeterminate: Boolean)
    fun setInvitationsSentVisible(isVisible: Boolean)
    fun resetInvitationsRing()
    fun stopInvitationsRing()
    fun showGroupsShared(count: Int)
    fun setGroupsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme)
    fun setGroupsProgress(progress: Int)
    fun setGroupsLoading(isLoading: Boolean)
    fun setGroupsIndeterminate(isIndeterminate: Boolean)
    fun setGroupsCreatedVisible(isVisible: Boolean)
    fun resetGroupsRing()
    fun stopGroupsRing()
    fun showHostsShared(count: Int)
    fun setHostsScheme(scheme: TeamTrialRequestExtensionScreen.ColorScheme)
    fun setHostsProgress(progress: Int)
    fun setHostsLoading(isLoading: Boolean)
    fun setHostsIndeterminate(isIndeterminate: Boolean)
    fun setHostsCreatedVisible(isVisible: Boolean)
    fun resetHostsRing()
    fun stopHostsRing()
}
