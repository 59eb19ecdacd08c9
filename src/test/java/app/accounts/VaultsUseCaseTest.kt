/*
 * Fetches the vault encryption keys through the use case from a local SyncServer, and checks how
 * the result is mapped. With the token the server issued, the server's keys come back with their
 * encrypted value, role and default flag. With a refused token, the result is a Failed result
 * carrying the generic error message.
 */
package app.accounts

import app.sync2.EncryptionKeysRepository
import app.sync2.VaultSyncRemoteSource
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class VaultsUseCaseTest {

    /**
     * Each call builds its own factory around the given ApiKey, so the two fetches differ only in
     * the credentials they send.
     */
    private fun fetchKeys(baseUrl: String, apiKey: ApiKey) = runBlocking {
        val factory = SyncRestApiClientFactory(baseUrl, 7, { apiKey })
        VaultsUseCase(
            VaultSyncRemoteSource(factory, Dispatchers.IO),
            EncryptionKeysRepository(factory, Dispatchers.IO)
        ).fetchEncryptionKeys()
    }

    @Test
    fun fetchesTheVaultKeysAndMapsARefusal() {
        val server = SyncServer().apply { start(0) }
        // The server is started inside the test, so the finally block stops it even when an
        // assertion fails.
        try {
            val token = server.register("ada@example.com")
            // The server is given exactly one key for the account, with role "owner", marked as
            // the default.
            server.addEncryptionKey("ada@example.com", "c2VhbGVk", "owner", true)

            // If the result is not a success, the cast throws and fails the test.
            val keys = (fetchKeys(server.baseUrl(), ApiKey("ada@example.com", token, null, null))
                as VaultsUseCase.VaultsResult.KeysForVaultsSuccess).encryptionKeyData

            // The keys are reduced to triples, so only the encrypted value, role and default flag
            // are compared.
            assertEquals(listOf(Triple("c2VhbGVk", "owner", true)), keys.map { Triple(it.encryptedKey, it.role, it.isDefault) })
            // "x" is not a token the server issued, so the fetch is refused and mapped to Failed
            // with this message.
            assertEquals(
                VaultsUseCase.VaultsResult.Failed("Unexpected error. Please try again later."),
                fetchKeys(server.baseUrl(), ApiKey("ada@example.com", "x", null, null))
            )
        } finally {
            server.stop()
        }
    }
}
