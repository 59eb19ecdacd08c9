/*
 * Each override forwards one NewConnectionView call through the state or once helper of
 * CommandViewState under a string tag. dismissDialog, showConnectionType, hideDialog and
 * onConnectClicked use once; all the others use state.
 */
package com.server.auditor.ssh.client.contracts.connection

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog
import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection

/** Records the connection flow's calls for a view that attaches later (see CommandViewState). */
class NewConnectionViewState : CommandViewState<NewConnectionView>(), NewConnectionView {
    override fun showStep(step: NewConnectionFlowDialog.ConnectionFlowStep) = state("step") { it.showStep(step) }

    override fun showElapsedTime(elapsedSeconds: Long) = state("elapsed") { it.showElapsedTime(elapsedSeconds) }

    /**
     * The three flags are captured together, so whatever is recorded restores them as one set.
     */
    override fun setConnectionOptions(allowPassword: Boolean, allowPublicKey: Boolean, isInit: Boolean) =
        state("options") { it.setConnectionOptions(allowPassword, allowPublicKey, isInit) }

    override fun dismissDialog() = once("dismiss") { it.dismissDialog() }

    override fun setProgressVisible(needToShowProgress: Boolean) = state("progress") { it.setProgressVisible(needToShowProgress) }

    override fun showConnectionType(result: TypeOfCurrentConnection) = once("type") { it.showConnectionType(result) }

    /**
     * Shares the "step" tag with showStep and showConnectionStep, so all three are recorded under
     * one key.
     */
    override fun showDefaultState() = state("step") { it.showDefaultState() }

    override fun setLoadingState(isLoading: Boolean) = state("loading") { it.setLoadingState(isLoading) }

    override fun hideDialog() = once("hide") { it.hideDialog() }

    override fun onConnectClicked() = once("connect") { it.onConnectClicked() }

    override fun showConnectionStep(step: NewConnectionFlowDialog.ConnectionFlowStep) = state("step") { it.showConnectionStep(step) }

    /**
     * Recorded under the "elapsed" tag, the same key that showElapsedTime uses.
     */
    override fun showErrorCode(status: Int) = state("elapsed") { it.showErrorCode(status) }
}
