package app.ssh.keys

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.server.auditor.ssh.client.R
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey

/**
 * Reads a private key into an SshKey for the screen that asked for it. When [needsPassphrase] is
 * set (or the key is encrypted) it first asks for the passphrase; a key that can't be read with it
 * is cancelled.
 */
class KeySelectionDialog(private val needsPassphrase: Boolean) {

    interface KeySelectionListener {
        fun onKeySelected(sshKey: SshKey, passphrase: String?, isEncrypted: Boolean)

        fun onCancel()
    }

    fun show(activity: Activity, privateKey: String, listener: KeySelectionListener) {
        val encrypted = Keygen.checkPrivateKeyEncrypted(privateKey)
        if (!needsPassphrase && !encrypted) {
            select(privateKey, "", false, listener)
            return
        }
        val input = EditText(activity)
        input.id = R.id.passphrase_input
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        AlertDialog.Builder(activity)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ -> select(privateKey, input.text.toString(), encrypted, listener) }
            .setNegativeButton(R.string.cancel) { _, _ -> listener.onCancel() }
            .setOnCancelListener { listener.onCancel() }
            .show()
    }

    /** Hands on the key read with [passphrase], the passphrase and whether the key is encrypted. */
    private fun select(privateKey: String, passphrase: String, encrypted: Boolean, listener: KeySelectionListener) {
        val key = if (Keygen.checkPrivateKeyIsPuttyKey(privateKey)) {
            Keygen.generateSshKeyFromPuttyKey(privateKey, passphrase, encrypted)
        } else {
            Keygen.resetPrivateKeyPassword(privateKey, passphrase, null)
        }
        if (key == null) listener.onCancel() else listener.onKeySelected(key, passphrase, encrypted)
    }
}
