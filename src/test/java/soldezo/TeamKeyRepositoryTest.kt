/*
 * Exercises the team-key sync against an in-process sync server, checking one success and one
 * failure. The test registers an account, uploads an X25519 public key and a personal key set, and
 * seeds the server with a vault key sealed to that pair. It then fills the shared storage
 * singleton with the same pair, owner flags and an encryption key, and builds the repository from
 * real remote sources. The first sync must succeed. A second sync, run after a key sealed to
 * another pair is added, must fail and clear the stored team-key flag.
 */
package soldezo

import androidx.lifecycle.MutableLiveData
import app.accounts.VaultsUseCase
import app.crypto.KeyPairCrypto
import app.crypto.MemberCrypto
import app.di.ServiceLocator
import app.sync2.EncryptionKeysRepository
import app.sync2.VaultSyncRemoteSource
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.valmenex.termius.libtermius.crypto.Crypto
import com.valmenex.termius.libtermius.crypto.KeyPair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.bouncycastle.math.ec.rfc7748.X25519
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer
import java.security.SecureRandom
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class TeamKeyRepositoryTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own server; start(0) lets
     * it pick a free port, read back through baseUrl().
     */
    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    @Test
    fun ownerGetsTheTeamVaultKeyAndAKeyForAnotherPairFailsTheSync() {
        val token = server.register("ada@example.com")
        val apiKey = ApiKey("ada@example.com", token, null, null)
        // The factory reads its API key from this lambda, so every client it builds uses this
        // account's token.
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7, { apiKey })
        val sri = factory.createCustomApiKeyApiClient(apiKey)
        val random = SecureRandom()
        // An X25519 private key is 32 random bytes; the matching public key is derived from it
        // into a second 32-byte array at offset 0.
        val privateKey = ByteArray(32).also { X25519.generatePrivateKey(random, it) }
        val publicKey = ByteArray(32).also { X25519.generatePublicKey(privateKey, 0, it, 0) }
        runBlocking { sri.storePublicKey(StorePublicKeyRequestBody(encode(publicKey))) }
        sri.postMyEncryptedKeySet(EncryptedPersonalKeySet(encode(publicKey), "personal")).execute()
        val vaultKey = ByteArray(32).also { random.nextBytes(it) }
        // The vault key is sealed with the test's own pair, so only a holder of privateKey can
        // open it.
        val encryptedVaultKey = Crypto.Systems.FromKeyPair(KeyPair(publicKey, privateKey)).encrypt(vaultKey)
        server.addEncryptionKey("ada@example.com", encode(encryptedVaultKey), "owner", true)

        val storage = TermiusStorage.getInstance()
        storage.apiKey = apiKey
        storage.sharedPreferences().edit().putString("key_account_user_type", "Team owner").putBoolean("key_is_team_owner", true).commit()
        storage.keyValueRepository.edit().putString(KeyValidationRepository.PUBLIC_KEY, encode(publicKey)).commit()
        storage.secureStorage.put(KeyValidationRepository.PRIVATE_KEY, privateKey)
        // The key-validation test in this package shows the stored pair is only accepted once an
        // encryption key is present, so this entry is needed for the sync to find the pair.
        storage.secureStorage.put(KeyValidationRepository.ENCRYPTION_KEY, ByteArray(32) { 7 })
        val syncing = MutableLiveData(true)
        val repository = TeamKeyRepository(
            Dispatchers.IO, storage.keyValueRepository, syncing, storage,
            KeyValidationRepository(ServiceLocator.teamKeyStorage, ServiceLocator.teamKeySource),
            VaultsUseCase(VaultSyncRemoteSource(factory, Dispatchers.IO), EncryptionKeysRepository(factory, Dispatchers.IO)),
            KeyPairCrypto.Factory(), MemberCrypto.Factory(),
        )

        val result = repository.syncTeamKeysBlocking(sri)

        assertFalse(result.isFailed)
        assertArrayEquals(publicKey, result.personalVaultKeyData!!.publicKey)
        assertEquals(1, result.vaultKeys.size)
        assertTrue(result.vaultKeys[0].isDefault)
        // The default is false, so this passes only if the sync wrote the flag as true.
        assertTrue(storage.sharedPreferences.getBoolean("key_account_has_team_key", false))

        val otherPair = ByteArray(32).also { X25519.generatePrivateKey(random, it) }
        val otherPublic = ByteArray(32).also { X25519.generatePublicKey(otherPair, 0, it, 0) }
        // Adds a second, non-default key sealed to an unrelated pair, which the stored private key
        // cannot open.
        server.addEncryptionKey("ada@example.com", encode(Crypto.Systems.FromKeyPair(KeyPair(otherPublic, otherPair)).encrypt(vaultKey)), "member", false)

        // The same repository and storage are reused, so this sync sees both keys on the server.
        val failed = repository.syncTeamKeysBlocking(sri)

        assertTrue(failed.isFailed)
        assertTrue(failed.vaultKeys.isEmpty())
        // The default is true here, so this passes only if the failed sync wrote the flag back as
        // false.
        assertFalse(storage.sharedPreferences.getBoolean("key_account_has_team_key", true))
    }
}
