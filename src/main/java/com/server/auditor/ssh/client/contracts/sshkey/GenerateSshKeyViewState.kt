package com.server.auditor.ssh.client.contracts.sshkey

import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for GenerateSshKeyView: each call is recorded, then forwarded to the attached
 * views. Screen state keeps only its newest call per command; navigation and progress run once.
 */
class GenerateSshKeyViewState : MvpViewState<GenerateSshKeyView>(), GenerateSshKeyView {

    private fun command(
        tag: String,
        strategy: Class<out StateStrategy>,
        call: (GenerateSshKeyView) -> Unit
    ) {
        val command = object : ViewCommand<GenerateSshKeyView>(tag, strategy) {
            override fun apply(mvpView: GenerateSshKeyView) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(call)
        viewCommands.afterApply(command)
    }

    override fun setupViews() =
        command("setupViews", AddToEndSingleStrategy::class.java) { it.setupViews() }

    override fun showKeySizes(sizeArray: Array<Int?>) =
        command("showKeySizes", AddToEndSingleStrategy::class.java) { it.showKeySizes(sizeArray) }

    override fun setRoundsVisible(isVisible: Boolean) =
        command("setRoundsVisible", AddToEndSingleStrategy::class.java) { it.setRoundsVisible(isVisible) }

    override fun setPassphraseShown(isShown: Boolean) =
        command("setPassphraseShown", AddToEndSingleStrategy::class.java) { it.setPassphraseShown(isShown) }

    override fun setActionsEnabled(isEnabled: Boolean) =
        command("setActionsEnabled", AddToEndSingleStrategy::class.java) { it.setActionsEnabled(isEnabled) }

    override fun showProgress() =
        command("showProgress", OneExecutionStateStrategy::class.java) { it.showProgress() }

    override fun hideProgress() =
        command("hideProgress", OneExecutionStateStrategy::class.java) { it.hideProgress() }

    override fun navigateToEditKey(editKeyData: EditKeyData, funnelId: String) =
        command("navigateToEditKey", OneExecutionStateStrategy::class.java) { it.navigateToEditKey(editKeyData, funnelId) }

    override fun finishScreen() =
        command("finishScreen", OneExecutionStateStrategy::class.java) { it.finishScreen() }
}
