/*
 * Generates a random 32-byte team key, encrypts it with the personal key pair read from device
 * storage, and posts the ciphertext to the sync server together with the public key it was
 * encrypted with. The outcomes of the grant each map to one Result: no client, no key pair, no
 * ciphertext, an HTTP error status or an I/O failure.
 */
package soldezo

import android.util.Base64
import app.accounts.EncryptionKeyModel
import app.crypto.KeyPairCrypto
import app.di.ServiceLocator
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.security.SecureRandom

/**
 * Sets up the new team's vault: a fresh team vault key, encrypted with the owner's personal key
 * pair kept on this device, becomes the team's key on the sync server.
 */
class TrialGrantUseCase(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val keyPairCryptoFactory: KeyPairCrypto.Factory,
) {
    /**
     * Failed carries the HTTP status. Code 0 marks a failure before any response: there was no
     * authenticated client, or encryption gave no ciphertext.
     */
    sealed class Result {
        data object Success : Result()
        data object NoKeyPair : Result()
        data class Failed(val code: Int) : Result()
        data object NetworkError : Result()
    }

    suspend fun grant(teamId: String): Result {
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.Failed(0)
        // The public key is stored as Base64 text and the private key as raw bytes. An empty array
        // stands for a missing private key, so either key being absent gives NoKeyPair before any
        // team key is made.
        val publicKey = ServiceLocator.teamKeySource.getString(KeyValidationRepository.PUBLIC_KEY, null)
            ?: return Result.NoKeyPair
        val privateKey = ServiceLocator.teamKeyStorage.getBytes(KeyValidationRepository.PRIVATE_KEY, byteArrayOf())
        if (privateKey.isEmpty()) return Result.NoKeyPair

        // 32 bytes from SecureRandom make a 256-bit team key, and only its encrypted form is sent.
        val teamKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val crypto = keyPairCryptoFactory.createFromKeys(Base64.decode(publicKey, Base64.DEFAULT), privateKey)
        // The finally disposes the crypto object whether encrypt returns or throws. The elvis
        // after it then turns a null ciphertext into Failed(0).
        val encrypted = try {
            crypto.encrypt(teamKey)
        } finally {
            crypto.dispose()
        } ?: return Result.Failed(0)

        return try {
            // execute() blocks, so the request runs on the network dispatcher. NO_WRAP keeps the
            // Base64 ciphertext on one line.
            val response = withContext(networkDispatcher) {
                sri.postNewEncryptedEncryptionKey(
                    NewEncryptedEncryptionKey(
                        Base64.encodeToString(encrypted, Base64.NO_WRAP),
                        EncryptionKeyModel.EncryptedWith(publicKey),
                    )
                ).execute()
            }
            // Any status outside 2xx comes back as Failed with that code; for example, 403 gives
            // Failed(403).
            if (response.isSuccessful) Result.Success else Result.Failed(response.code())
        } catch (_: IOException) {
            Result.NetworkError
        }
    }
}
