/*
 * Turns a private key into an SshKey with the given password, taking the PuTTY route when the key
 * is a PuTTY key, and passes the possibly null result to the callback.
 */
package app.keytype

import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SshKeyGenerator(private val dispatcher: CoroutineDispatcher, private val callback: KeyGenerationCallback) {
    suspend fun generateKey(privateKey: String, password: String) {

        val key = withContext(dispatcher) {
            if (Keygen.checkPrivateKeyIsPuttyKey(privateKey)) {
                Keygen.generateSshKeyFromPuttyKey(privateKey, password, Keygen.checkPuttyKeyIsEncrypted(privateKey))
            } else {
                Keygen.resetPrivateKeyPassword(privateKey, password, null)
            }
        }
        // The callback runs after withContext returns, so on the caller's context and not on the
        // supplied dispatcher.
        callback.onKeyGenerated(key)
    }

    interface KeyGenerationCallback {
        fun onKeyGenerated(sshKeyData: SshKey?)
    }
}
