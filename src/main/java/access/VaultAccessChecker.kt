package access

import app.vault.ui.VaultRepositoryHolder

/**
 * Checks what the user may do with an entity of a vault: a vault's members only read its entities,
 * and an entity whose vault is gone (access revoked) can't be saved.
 */
class VaultAccessChecker {

    interface Listener {
        fun onSaveAllowed()

        fun onAccessRevoked()

        fun dismissVaultDialogs()

        fun disableEditing(isFromCarousel: Boolean)
    }

    /** The personal vault (null) is always editable. */
    fun checkEditAccess(encryptedWith: Long?, listener: Listener) {
        if (encryptedWith == null) return
        val vault = VaultRepositoryHolder.getAllKeysBlocking().firstOrNull { it.keyId == encryptedWith } ?: return
        if (vault.role == "Member") {
            listener.disableEditing(false)
        }
    }

    fun checkSaveAccess(encryptedWith: Long?, listener: Listener) {
        if (encryptedWith != null &&
            VaultRepositoryHolder.getAllKeysBlocking().none { it.keyId == encryptedWith }
        ) {
            listener.dismissVaultDialogs()
            listener.onAccessRevoked()
            return
        }
        listener.onSaveAllowed()
    }
}
