package com.server.auditor.ssh.client.contracts

/** Moxy view state for the business vaults request-info screen (ActivityHelper). */
class ActivityHelperViewState : CommandViewState<ActivityHelper>(), ActivityHelper {

    override fun initView() = state("initView") { it.initView() }

    override fun showRequestInfo() = state("showRequestInfo") { it.showRequestInfo() }
}
