/*
 * Round-trips the personal key set and the team encryption key through KeySyncRepository against a
 * local SyncServer. The repository is pointed at the server by writing its base URL into the
 * stored sync settings. It is then given an ApiKey with the token from registering the user. Both
 * steps happen when the test instance is created, before any request is made.
 */
package app.sync.keys

import app.accounts.EncryptionKeyModel
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.SyncApiSettings
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class KeySyncRepositoryTest {

    /**
     * The server is started during construction, because the repository setup below needs its base
     * URL and a registered token.
     */
    private val server = SyncServer().apply { start(0) }
    private val email = "ada@example.com"
    private val repository = KeySyncRepository().apply {
        SyncApiSettings(TermiusStorage.getInstance()).baseUrl = server.baseUrl()
        apiKey = ApiKey(email, server.register(email), null, null)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun postedKeySetsReadBackEqual() {
        val personal = EncryptedPersonalKeySet("public", "encrypted personal")
        assertEquals(201, repository.postPersonalKeySet(personal).code)
        // Posting answers 201, and reading back answers 200 with an equal body.
        assertEquals(SuccessResult(200, personal), repository.requestPersonalKeySet())

        val team = NewEncryptedEncryptionKey("encrypted team", EncryptionKeyModel.EncryptedWith("public"))
        assertEquals(201, repository.postTeamEncryptionKey(team).code)
        // Only the key and its encryptedWith are compared, because the type read back differs from
        // the type posted.
        val read = (repository.requestTeamEncryptionKey() as SuccessResult).body as EncryptedEncryptionKey
        assertEquals(team.encryptedKey to team.encryptedWith, read.encryptedKey to read.encryptedWith)
    }
}
