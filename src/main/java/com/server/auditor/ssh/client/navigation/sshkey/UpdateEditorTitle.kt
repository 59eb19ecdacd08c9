/*
 * Sets the editor screen's title from the key type. Both FIDO types get the FIDO2 title, and every
 * other type, unknown included, gets the generic edit-key title.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import com.server.auditor.ssh.client.R
import keytypes.KeyType
import kotlinx.coroutines.CoroutineScope

internal class UpdateEditorTitle {

    private val keyType: KeyType

    private val screen: SshKeyEditorScreen

    constructor(keyType: KeyType, screen: SshKeyEditorScreen) {
        this.keyType = keyType
        this.screen = screen
    }

    suspend fun invoke(scope: CoroutineScope) {
        // This when is an expression with no else branch, so it must cover every KeyType, and a
        // new key type needs its own branch here.
        val title = when (keyType) {
            KeyType.RsaKeyType, KeyType.DsaKeyType, KeyType.EcdsaKeyType, KeyType.Ed25519KeyType, KeyType.UnknownKeyType -> {
                screen.getString(R.string.edit_key_title)
            }
            KeyType.FidoKeyType, KeyType.FidoKeyTypes -> {
                screen.getString(R.string.edit_fido2_key_screen_title)
            }
        }
        screen.binding.content.title.text = title
    }
}
