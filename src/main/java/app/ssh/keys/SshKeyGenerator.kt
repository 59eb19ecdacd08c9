/*
 * Asks the Keygen library for a new SSH key built from fixed options, including the "nistp521"
 * curve, and returns it only when both its public and private key text are non-empty. Any
 * exception is logged and gives null. generateSshKey is the blocking entry point: it runs
 * generateKey on a one-thread dispatcher, so generation calls queue on that thread while the
 * caller waits.
 */
package app.ssh.keys

import android.text.TextUtils
import app.logging.ErrorLogger
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Generates SSH keys on a dedicated single-thread dispatcher.
 */
class SshKeyGenerator {
    companion object {
    }

    /**
     * A one-thread pool used as a dispatcher, so key generations run one after another on the same
     * worker thread.
     */
    private val scope = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    suspend fun generateKey() : SshKey? {
        try {
            val optionKeyGen = KeygenOptions().apply {
                setIncludePublicKey(true)
                setKeyType(2)
                setCurve("nistp521")
                setEncoding(0)
            }
            val key = Keygen.generateSshKey(optionKeyGen)
            // A null or empty value in either field falls through to the final return null.
            if(!TextUtils.isEmpty(key.publicKey) && !TextUtils.isEmpty(key.privateKey)) {
                return key
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        return null
    }

    fun generateSshKey(): SshKey? {
        // runBlocking makes the calling thread wait until the key or null is ready.
        return runBlocking {
            return@runBlocking withContext(scope) {
                generateKey()
            }
        }
    }
}
