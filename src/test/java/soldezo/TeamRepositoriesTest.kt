/*
 * Tests team repositories against the in-process sync server, each test setting up its own
 * accounts and teams. Key decryption is tried with the right pair, a foreign pair and a bad token.
 * Team deactivation is tried by a member, with an unaccepted plan, and by the owner. Invites go to
 * a valid and an invalid address. Local key validation, member count and the shared-data flag are
 * read from the shared storage singleton. Results are gathered in callbacks or lists and compared
 * afterwards, so each call must have reported before it returns.
 */
package soldezo

import android.util.Base64
import app.account.TeamMemberInviter
import app.crypto.KeyPairCrypto
import app.di.CryptoParams
import app.di.ServiceLocator
import app.invite.RoleInviteItem
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.valmenex.termius.libtermius.crypto.KeyPair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.bouncycastle.math.ec.rfc7748.X25519
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer
import java.security.SecureRandom

@RunWith(RobolectricTestRunner::class)
class TeamRepositoriesTest {

    private val server = SyncServer().apply { start(0) }

    @After
    fun stopServer() = server.stop()

    /**
     * Builds a client factory whose API key carries the given account and token; tokens the server
     * never issued are used to provoke refused requests.
     */
    private fun factory(email: String, token: String) =
        SyncRestApiClientFactory(server.baseUrl(), 7, { ApiKey(email, token, null, null) })

    private fun newPair(): KeyPair {
        // Each pair gets its own SecureRandom, so two calls yield unrelated pairs.
        val private = ByteArray(32).also { X25519.generatePrivateKey(SecureRandom(), it) }
        return KeyPair(ByteArray(32).also { X25519.generatePublicKey(private, 0, it, 0) }, private)
    }

    @Test
    fun teamKeyIsDecryptedWithMyKeyPairOnly() = runBlocking {
        val token = server.register("ada@example.com")
        val mine = newPair()
        // The team key is the bytes 0 to 31, a fixed value that is easy to compare after
        // decryption.
        val teamKey = ByteArray(32) { it.toByte() }
        val sealed = KeyPairCrypto.Factory().create(mine).encrypt(teamKey)
        server.addEncryptionKey("ada@example.com", Base64.encodeToString(sealed, Base64.NO_WRAP), "owner", true)
        val results = mutableListOf<Any>()
        // A ready report appends the key bytes and an incorrect report appends the team id, so
        // results mixes ByteArray and Int entries in call order.
        val callback = object : TeamKeyDecryptor.TeamKeyCallback {
            override fun onTeamKeyReady(key: ByteArray, teamId: Int, keyVersion: Int, name: String) { results += key }
            override fun onTeamKeyIncorrect(teamId: Int) { results += teamId }
        }
        fun decryptor(pair: KeyPair, apiToken: String) = TeamKeyDecryptor(
            EncryptedKeyRepository(factory("ada@example.com", apiToken), Dispatchers.IO),
            CryptoParams(pair.publicKey, pair.privateKey), KeyPairCrypto.Factory(), callback
        )

        // Team ids 7, 8 and 9 tell the three cases apart: the right pair, a fresh pair that cannot
        // open the sealed key, and the right pair with a token the server rejects.
        decryptor(mine, token).fetchAndDispatchTeamKey(7, 1, "Team")
        decryptor(newPair(), token).fetchAndDispatchTeamKey(8, 1, "Team")
        decryptor(mine, "wrong").fetchAndDispatchTeamKey(9, 1, "Team")

        assertArrayEquals(teamKey, results[0] as ByteArray)
        // Expected result: the key from team 7, then 8 and 9 as incorrect, so a failed fetch is
        // reported through onTeamKeyIncorrect just like a key that will not decrypt.
        assertEquals(listOf<Any>(8, 9), results.drop(1))
    }

    @Test
    fun ownerDeactivatesTheTeamAndAMemberIsRefused() = runBlocking {
        val ownerToken = server.register("ada@example.com")
        val memberToken = server.register("bob@example.com")
        // Creates a team owned by the first account with the second as a member.
        server.createTeam("Ops", "ada@example.com", "bob@example.com")
        val owner = factory("ada@example.com", ownerToken)

        val shared = BulkDataFetcher(owner, Dispatchers.IO).fetchBulkData()
        // The result's toString is the failure message, so an error result is shown if the cast or
        // check fails.
        assertTrue(shared.toString(), (shared as BulkDataFetcher.BulkDataResult.Success).bulkData.now != null)
        // A member's request comes back as Failed carrying the server's message text.
        assertEquals(
            DeactivateTeamRepository.DeactivateTeamResult.Failed("Only the team owner can deactivate the team."),
            DeactivateTeamRepository(factory("bob@example.com", memberToken), Dispatchers.IO)
                .deactivateTeam(DeactivateTeamRequestBody("Starter"))
        )
        // An unaccepted plan name yields UnknownError rather than Failed with a message.
        assertEquals(
            DeactivateTeamRepository.DeactivateTeamResult.UnknownError,
            DeactivateTeamRepository(owner, Dispatchers.IO).deactivateTeam(DeactivateTeamRequestBody("Gold"))
        )
        // With the accepted plan the owner succeeds, and the returned account no longer has a
        // team.
        val done = DeactivateTeamRepository(owner, Dispatchers.IO).deactivateTeam(DeactivateTeamRequestBody("Starter"))
        assertNull((done as DeactivateTeamRepository.DeactivateTeamResult.Success).bulkAccount.team)
        // An unregistered account and token make the bulk fetch return UnknownError.
        assertEquals(BulkDataFetcher.BulkDataResult.UnknownError, BulkDataFetcher(factory("x", "y"), Dispatchers.IO).fetchBulkData())
    }

    @Test
    fun invitesAreListedWithTheirOutcome() = runBlocking {
        val token = server.register("ada@example.com")
        server.createTeam("Ops", "ada@example.com")
        val events = mutableListOf<String>()
        // Holds the list passed to the last onInviteFailed call, which the final assertion reads.
        var invitees = listOf<RoleInviteItem>()
        val inviter = TeamMemberInviter(InviteSender(factory("ada@example.com", token), Dispatchers.IO),
            object : TeamMemberInviter.InviteCallback {
                override fun onInviteSent(invitees: List<RoleInviteItem>) { events += "sent" }
                override fun onInviteFailed(list: List<RoleInviteItem>) { events += "failed"; invitees = list }
                override fun onInvitesUpdated(invitees: List<RoleInviteItem>) { events += "sending " + invitees[0].email }
            })

        // Each sendInvite first reports the pending invite through onInvitesUpdated, then reports
        // sent or failed.
        inviter.sendInvite("bob@example.com", "member")
        inviter.sendInvite("not an address", "member")

        assertEquals(listOf("sending bob@example.com", "sent", "sending not an address", "failed"), events)
        // The failed report carries both invites, newest first; per the expected strings, status 1
        // goes with the error message and status 2 with the sent one.
        assertEquals(
            listOf(
                "not an address 1 Could not send an invite to a new member: Enter a valid email address.",
                "bob@example.com 2 Invite sent to a new member",
            ),
            invitees.map { "${it.email} ${it.status} ${it.messageData}" }
        )
    }

    @Test
    fun storedKeySetIsMineOnlyForTheServersPublicKey() {
        val storage = TermiusStorage.getInstance()
        // The stored public key is 32 bytes of 1, Base64 without line breaks.
        val publicKey = Base64.encodeToString(ByteArray(32) { 1 }, Base64.NO_WRAP)
        storage.keyValueRepository.edit().putString(KeyValidationRepository.PUBLIC_KEY, publicKey).commit()
        storage.secureStorage.putBytes(KeyValidationRepository.PRIVATE_KEY, ByteArray(32) { 2 })
        val repository = KeyValidationRepository(ServiceLocator.teamKeyStorage, ServiceLocator.teamKeySource)

        // A different public key, 32 bytes of 3, does not match the stored one, so validation
        // returns null.
        assertNull(repository.validateKey(Base64.encodeToString(ByteArray(32) { 3 }, Base64.NO_WRAP)))
        // Even the matching key gives null while no encryption key is stored.
        assertNull(repository.validateKey(publicKey))
        storage.secureStorage.putBytes(KeyValidationRepository.ENCRYPTION_KEY, ByteArray(32) { 4 })
        // Once the encryption key is stored, the matching key returns the stored private key, 32
        // bytes of 2.
        assertArrayEquals(ByteArray(32) { 2 }, repository.validateKey(publicKey)!!.privateKey)
    }

    @Test
    fun storedMembersCountAndSharedFlagAreRead() = runBlocking {
        val storage = TermiusStorage.getInstance()
        val counts = TeamMembersCountStorage(storage.secureStorage, Dispatchers.IO)
        // With nothing stored, the count reads as 0.
        assertEquals(0, counts.getTeamMembersCount())
        // The count is stored as the UTF-8 text "5" under the key the storage reads, and is parsed
        // back as 5.
        storage.secureStorage.putBytes("7465616D496E666F4D656D62657273436F756E74", "5".toByteArray())
        assertEquals(5, counts.getTeamMembersCount())

        val flag = app.sync2.DataSharedFlagStore(storage.insensitiveKeyValueRepository, Dispatchers.IO)
        assertEquals(false, flag.isDataShared())
        // The next read already returns true, so the write is visible by the time the call
        // returns.
        flag.markDataSharedAsync()
        assertEquals(true, flag.isDataShared())
    }
}
