/*
 * Imports private key text in the background and passes the resulting key to onResult on the main
 * thread. All launches share one SupervisorJob, so cancel() stops every pending import, and later
 * imports are cancelled at once. The empty exception handler absorbs failures, including a null
 * result at key!!, so onResult is then never called.
 */
package app.ssh.keys

import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SshKeyImporter(
) {

    private val scope = SupervisorJob()

    fun cancel() {
        scope.cancel()
    }

    fun importPrivateKey(privateKey: String, passphrase: String, onResult: (SshKey) -> Unit) {
        CoroutineScope(Dispatchers.Default + scope + CoroutineExceptionHandler { _, _ -> }).launch {
            // PuTTY-format text goes through the PuTTY conversion, with its encrypted flag passed
            // along; any other text goes through resetPrivateKeyPassword.
            val key = if (Keygen.checkPrivateKeyIsPuttyKey(privateKey)) {
                Keygen.generateSshKeyFromPuttyKey(
                    privateKey,
                    passphrase,
                    Keygen.checkPuttyKeyIsEncrypted(privateKey)
                )
            } else {
                Keygen.resetPrivateKeyPassword(privateKey, passphrase, null)
            }
            withContext(Dispatchers.Main) { onResult.invoke(key!!) }
        }
    }
}
