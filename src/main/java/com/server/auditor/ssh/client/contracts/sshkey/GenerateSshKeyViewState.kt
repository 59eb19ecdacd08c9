package com.server.auditor.ssh.client.contracts.sshkey

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData

/**
 * Moxy view state for GenerateSshKeyView: each call is recorded, then forwarded to the attached
 * views. Screen state keeps only its newest call per command; navigation and progress run once.
 */
class GenerateSshKeyViewState : CommandViewState<GenerateSshKeyView>(), GenerateSshKeyView {

    override fun setupViews() =
        state("setupViews") { it.setupViews() }

    override fun showKeySizes(sizeArray: Array<Int?>) =
        state("showKeySizes") { it.showKeySizes(sizeArray) }

    override fun setRoundsVisible(isVisible: Boolean) =
        state("setRoundsVisible") { it.setRoundsVisible(isVisible) }

    override fun setPassphraseShown(isShown: Boolean) =
        state("setPassphraseShown") { it.setPassphraseShown(isShown) }

    override fun setActionsEnabled(isEnabled: Boolean) =
        state("setActionsEnabled") { it.setActionsEnabled(isEnabled) }

    override fun showProgress() =
        once("showProgress") { it.showProgress() }

    override fun hideProgress() =
        once("hideProgress") { it.hideProgress() }

    override fun navigateToEditKey(editKeyData: EditKeyData, funnelId: String) =
        once("navigateToEditKey") { it.navigateToEditKey(editKeyData, funnelId) }

    override fun finishScreen() =
        once("finishScreen") { it.finishScreen() }
}
