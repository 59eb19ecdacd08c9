/*
 * Gets the user's encrypted key from EncryptedKeyRepository, decrypts it with a key pair built
 * from the stored CryptoParams, and reports the result through TeamKeyCallback. A fetch failure of
 * any kind, a decryption error or a null result calls onTeamKeyIncorrect. Otherwise onTeamKeyReady
 * receives the decrypted bytes, and the caller's teamId, keyVersion and name are passed on
 * unchanged. On the decryption path, the crypto object is disposed before either callback runs.
 */
package soldezo

import app.crypto.KeyPairCrypto
import app.di.CryptoParams
import app.sync.keys.AuditorKeysHelper
import com.valmenex.termius.libtermius.crypto.KeyPair
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey

class TeamKeyDecryptor(
    private val encryptedEncryptionKeyRepository: EncryptedKeyRepository,
    private val termiusKeyStorage: CryptoParams,
    private val cryptoSystemFromKeyPairFactory: KeyPairCrypto.Factory,
    private val callback: TeamKeyCallback,
) {
    interface TeamKeyCallback {
        fun onTeamKeyReady(key: ByteArray, teamId: Int, keyVersion: Int, name: String)
        fun onTeamKeyIncorrect(teamId: Int)
    }

    /**
     * teamId, keyVersion and name are never sent to the server; they only label the callback.
     * Network errors are reported as an incorrect key too.
     */
    suspend fun fetchAndDispatchTeamKey(teamId: Int, keyVersion: Int, name: String) {
        when (val result = encryptedEncryptionKeyRepository.fetchEncryptedKey()) {
            is EncryptedKeyRepository.EncryptedKeyResult.Success -> {
                decryptTeamKey(result.encryptedEncryptionKey, teamId, keyVersion, name, callback)
            }
            is EncryptedKeyRepository.EncryptedKeyResult.Error,
            is EncryptedKeyRepository.EncryptedKeyResult.Failed,
            is EncryptedKeyRepository.EncryptedKeyResult.NetworkError,
                -> callback.onTeamKeyIncorrect(teamId)
        }
    }

    /**
     * The callback parameter hides the field of the same name; the only caller shown passes that
     * field.
     */
    private fun decryptTeamKey(
        encryptedKey: EncryptedEncryptionKey,
        teamId: Int,
        keyVersion: Int,
        name: String,
        callback: TeamKeyCallback,
    ) {
        val myPair = KeyPair(termiusKeyStorage.encryptedData, termiusKeyStorage.iv)
        // The server sends the key as Base64, so it is decoded to raw bytes before decryption.
        val encryptedIv = AuditorKeysHelper.fromBase64(encryptedKey.encryptedKey)
        val keysCrypto = cryptoSystemFromKeyPairFactory.create(myPair)
        val bytes = keysCrypto.decrypt(encryptedIv)
        // A non-zero lastError counts as failure even when bytes were returned.
        if (keysCrypto.lastError != 0 || bytes == null) {
            // Dispose runs on both exits before the callback, so the crypto object is released
            // whatever the outcome.
            keysCrypto.dispose()
            callback.onTeamKeyIncorrect(teamId)
            return
        }
        keysCrypto.dispose()
        callback.onTeamKeyReady(bytes, teamId, keyVersion, name)
    }
}
