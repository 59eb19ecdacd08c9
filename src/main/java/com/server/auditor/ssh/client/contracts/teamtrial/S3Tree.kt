package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import moxy.MvpView

/** The team deactivation progress screen: the progress, its end, an error, then the owner's chosen plan. */
interface S3Tree : MvpView {
    fun showProgress()
    fun showCompleted()
    fun showError()
    fun showTargetAction(teamTrialTargetAction: EndOfTeamTrialTargetAction)
}
