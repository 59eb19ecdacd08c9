/*
 * Moves hosts between a personal store and a team vault with CredentialsMover, and checks how
 * linked credentials follow. The helpers build a chain of rows through the shared container's DB
 * adapters: a key, an identity using that key, and a host whose SSH config links the identity. In
 * these tests an encryptedWith of null means personal and 7 means the team vault. A host moved
 * alone takes its identity and key along. An identity still used by a host that stays behind is
 * reported as a conflict, which a Copy resolution settles by duplicating the identity. Moving back
 * to personal recreates the identity and key.
 */
package app.credentials

import app.conflicts.ConflictsEntities
import app.di.ServiceContainer
import app.vault.ui.IdentityIdMapping
import app.vault.ui.RecreatedCredentialsInfo
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CredentialsMoverTest {

    private val c = ServiceContainer.getInstance()

    /** A host whose SSH config links an identity with a key, all in [vault]. */
    private fun host(title: String, identityId: Long, vault: Long? = null): HostDBModel {
        // The config is added first, because its idInDatabase, read after add, is needed for both
        // the identity link and the host.
        val config = SshRemoteConfigDBModel().apply { encryptedWith = vault }
        c.sshConfigDbAdapter.add(config)
        c.sshConfigIdentityDbAdapter.add(SshConfigIdentityDBModel(config.idInDatabase, identityId).apply { encryptedWith = vault })
        return HostDBModel(title, "$title.local", null).apply {
            sshConfigId = config.idInDatabase
            encryptedWith = vault
            c.hostsDbAdapter.add(this)
        }
    }

    private fun identity(vault: Long? = null): IdentityDBModel {
        // The key is stored before the identity, so that the identity can refer to the key's local
        // id.
        val key = SshKeyDBModel("key", null, "private", "public").apply { encryptedWith = vault }
        c.sshKeyDbAdapter.add(key)
        return IdentityDBModel("me", "root", null, key.idInDatabase, false).apply {
            encryptedWith = vault
            c.identityDbAdapter.add(this)
        }
    }

    /**
     * move keeps whichever callback fires. outcome!! throws if neither callback runs before
     * moveCredentials returns.
     */
    private fun move(models: List<SyncableModel>, vault: Long?): Any {
        var outcome: Any? = null
        CredentialsMover.moveCredentials(models, vault, "no_credentials_sharing", "context_menu", object : CredentialsMover.MoveCallback {
            override fun onMoveResolved(recreatedCredentialsInfo: RecreatedCredentialsInfo) {
                outcome = recreatedCredentialsInfo
            }

            override fun onMoveConflicts(
                sourceEntitiesToMove: ArrayList<SyncableModel>,
                conflictsEntities: ConflictsEntities,
                teamId: Long?,
                sharingMode: String,
            ) {
                outcome = conflictsEntities
            }
        })
        return outcome!!
    }

    @Test
    fun movingAHostToATeamVaultTakesItsIdentityAndKeyAlong() {
        val identity = identity()
        val host = host("web", identity.idInDatabase)

        // Vault 7 is the target. The host is the only user of its identity, so no conflict arises.
        move(listOf(host), 7L)

        val moved = c.hostsDbAdapter.getItemByLocalId(host.idInDatabase)
        assertEquals(7L, moved.encryptedWith)
        // After the move, the host is marked shared and carries the sharing mode that was passed
        // in.
        assertTrue(moved.isShared)
        assertEquals("no_credentials_sharing", moved.credentialsMode)
        // The config, identity and key all follow the host into vault 7.
        assertEquals(7L, c.sshConfigDbAdapter.getItemByLocalId(host.sshConfigId!!).encryptedWith)
        assertEquals(7L, c.identityDbAdapter.getItemByLocalId(identity.idInDatabase).encryptedWith)
        assertEquals(7L, c.sshKeyDbAdapter.getItemByLocalId(identity.sshKeyId!!).encryptedWith)
    }

    @Test
    fun anIdentityAHostLeftBehindUsesIsAConflictAndCopyLeavesItInPlace() {
        val identity = identity()
        val host = host("web", identity.idInDatabase)
        // A second host that uses the same identity stays personal, which makes the identity a
        // conflict.
        host("db", identity.idInDatabase)

        val conflicts = move(listOf(host), 7L) as ConflictsEntities
        // The only conflicting entity is the shared identity.
        assertEquals(listOf(identity.idInDatabase), conflicts.entities.map { it.idInDatabase })

        // Building the result with "Copy" leaves the original identity in place and gives the
        // moved host a copy of it.
        CredentialsMover.buildMoveResult(listOf(host), 7L, "Copy", "No resolution", "no_credentials_sharing", "context_menu")

        // The original identity stays personal because the host left behind still uses it.
        assertNull(c.identityDbAdapter.getItemByLocalId(identity.idInDatabase).encryptedWith)
        // The moved host's SSH config now links a different identity, and that identity is in
        // vault 7.
        val link = c.sshConfigIdentityDbAdapter.getItemsListBySshConfigId(host.sshConfigId!!).single()
        assertNotEquals(identity.idInDatabase, link.identityId)
        assertEquals(7L, c.identityDbAdapter.getItemByLocalId(link.identityId).encryptedWith)
    }

    @Test
    fun movingATeamHostToPersonalRecreatesItsIdentityAndKey() {
        // The identity, key, config and host all start in vault 7, and the move target is null,
        // meaning personal.
        val identity = identity(7L)
        val host = host("web", identity.idInDatabase, 7L)

        val info = move(listOf(host), null) as RecreatedCredentialsInfo

        // Exactly one identity is recreated, and the mapping pairs the old id with the new one.
        val mapping = info.recreatedIdentitiesId.single() as IdentityIdMapping
        assertEquals(identity.idInDatabase, mapping.oldIdentityId)
        val recreated = c.identityDbAdapter.getItemByLocalId(mapping.newIdentityId)
        assertNull(recreated.encryptedWith)
        // The recreated identity points at the recreated key id that the move reports.
        assertEquals(info.recreatedSshKeyId, recreated.sshKeyId)
        // The config link is switched to the new identity, and the host itself becomes personal.
        assertEquals(mapping.newIdentityId, c.sshConfigIdentityDbAdapter.getItemsListBySshConfigId(host.sshConfigId!!).single().identityId)
        assertNull(c.hostsDbAdapter.getItemByLocalId(host.idInDatabase).encryptedWith)
    }
}
