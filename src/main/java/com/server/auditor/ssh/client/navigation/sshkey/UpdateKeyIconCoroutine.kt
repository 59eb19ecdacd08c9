/*
 * Sets the key editor's icon and its background from the key type, so the user can tell ordinary
 * keys, hardware-backed FIDO keys and unrecognised keys apart.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import androidx.core.content.ContextCompat
import com.server.auditor.ssh.client.R
import keytypes.KeyType

internal suspend fun SshKeyEditorScreen.updateKeyIconCoroutine(keyType: KeyType) {
    // Used as an expression, this when must cover every KeyType, so a new key type needs its own
    // branch here.
    val (background, icon) = when (keyType) {
        KeyType.DsaKeyType, KeyType.EcdsaKeyType, KeyType.RsaKeyType, KeyType.Ed25519KeyType -> {
            R.drawable.private_key_editor_icon_background to R.drawable.ic_ssh_key
        }
        KeyType.FidoKeyType, KeyType.FidoKeyTypes -> {
            R.drawable.private_key_editor_icon_background to R.drawable.ic_approve_biometric
        }
        // Unknown keys keep the generic key glyph but get a distinct background.
        KeyType.UnknownKeyType -> {
            R.drawable.private_key_editor_unknown_icon_background to R.drawable.ic_ssh_key
        }
    }
    binding.sshkeykeyicon.setImageResource(icon)
    // requireContext throws if the screen is no longer attached.
    binding.sshkeykeyicon.background = ContextCompat.getDrawable(requireContext(), background)
}
