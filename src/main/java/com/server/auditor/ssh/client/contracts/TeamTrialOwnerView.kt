package com.server.auditor.ssh.client.contracts

import moxy.MvpView

/** The screen of a team trial owner whose team waits to be downgraded: the team's data is moved, then done or failed. */
interface TeamTrialOwnerView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun onVaultSetupSuccess()
    fun onVaultSetupFailed()
}
