package vault

import app.vault.ui.VaultMenuHelper
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView

/** Fills an editor's vault selector with the user's vaults and selects the entity's vault. */
object VaultSelectorInitializer {

    fun setup(
        vaultSelectorView: VaultSelectorView,
        encryptedWith: Long?,
        listener: VaultSelectorView.SelectionCallback,
    ) {
        VaultMenuHelper.Companion(null).bindVaultSelectorWithCallback(vaultSelectorView, encryptedWith, true, listener)
    }
}
