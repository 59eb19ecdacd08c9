/*
 * Checks ChangePasswordUseCase against a local sync server that registers the account with a
 * password. A wrong old password fails with the server's 400 body naming old_password. The right
 * one succeeds, stores a new token for the same user and clears the saved encryption key. The
 * final steps show that the server then accepts only the new password.
 */
package app.account

import app.sync.AppApiKeyRepository
import app.sync.ChangePasswordRepository
import app.sync.keys.BytesToTextUtil
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class ChangePasswordUseCaseTest {

    private val server = SyncServer().apply { start(0) }
    private val storage get() = TermiusStorage.getInstance()

    @After
    fun stopServer() = server.stop()

    /**
     * Encodes both passwords with BytesToTextUtil, new first and then old, and takes the salts
     * currently stored; the remaining fields are left empty.
     */
    private fun model(old: String, new: String) = ChangePasswordModel(
        BytesToTextUtil.encode(new.toByteArray())!!, BytesToTextUtil.encode(old.toByteArray())!!,
        storage.salt, storage.hmacSalt, emptyList(), null, EncryptedPersonalKeySetRequest(null, null),
    )

    @Test
    fun changingThePasswordStoresTheNewKeyAndAWrongOldPasswordFails() {
        val token = server.register("ada@example.com", "old secret")
        storage.setApiKey(ApiKey("ada@example.com", token, "salt", "hmac"))
        // Saved so the test can see it cleared after a successful change.
        storage.saveEncryptionKey(ByteArray(32) { 1 })
        val factory = SyncRestApiClientFactory(server.baseUrl(), 7) { storage.apiKey }
        val useCase = ChangePasswordUseCase(ChangePasswordRepository(factory, Dispatchers.IO), AppApiKeyRepository(storage), storage)

        val wrong = useCase.changePassword(model("guess", "new secret"))
        // The message shows the result if the check fails.
        assertTrue(wrong.toString(), wrong is ChangePasswordUseCase.ChangePasswordResult.Failed &&
            wrong.resultCode == 400 && wrong.errorBody!!.contains("old_password"))

        assertEquals(ChangePasswordUseCase.ChangePasswordResult.Success, useCase.changePassword(model("old secret", "new secret")))
        val apiKey = storage.apiKey!!
        assertEquals("ada@example.com", apiKey.username)
        // A successful change replaces the token.
        assertNotEquals(token, apiKey.token)
        assertNull(storage.encryptionKeySyncSafely)

        // The new password is now the current one; the old one no longer is.
        val again = useCase.changePassword(model("old secret", "third"))
        assertTrue(again.toString(), again is ChangePasswordUseCase.ChangePasswordResult.Failed)
        assertEquals(ChangePasswordUseCase.ChangePasswordResult.Success, useCase.changePassword(model("new secret", "third")))
    }
}
