package com.server.auditor.ssh.client.contracts

/**
 * Records each TeamTrialOwnerView call as a command before it reaches the attached views, so a view that
 * attaches later gets the state replayed; navigation and ring restarts run once.
 */
class TeamTrialOwnerViewState : CommandViewState<TeamTrialOwnerView>(), TeamTrialOwnerView {

    override fun showLoading() = state("showLoading") { it.showLoading() }

    override fun hideLoading() = state("hideLoading") { it.hideLoading() }

    override fun onVaultSetupSuccess() = once("onVaultSetupSuccess") { it.onVaultSetupSuccess() }

    override fun onVaultSetupFailed() = once("onVaultSetupFailed") { it.onVaultSetupFailed() }
}

