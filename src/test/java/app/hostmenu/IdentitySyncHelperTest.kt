/*
 * Tests two parts of IdentitySyncHelper's companion. The first decides whether an SSH key is in
 * use, working from proxies and identities in either bulk or full-data form. The second is
 * markGroupsAndHostsDirty, which flags groups as shared when they reach a given shared identity,
 * either through their own config or through a host inside them. A key counts as used only along
 * the chain proxy → identity → key.
 */
package app.hostmenu

import app.di.ServiceContainer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdentitySyncHelperTest {

    private val helper = IdentitySyncHelper.companion

    @Test
    fun aKeyCountsAsUsedOnlyThroughAnIdentityThatAProxyPointsAt() {
        val key = SshKeyBulk(localId = 5, remoteId = 50)
        // A path string matches the key's local id 5, while the plain number 50 in byNumber
        // matches its remote id.
        val byPath = IdentityBulk(localId = 7, remoteId = 70, sshKeyId = "/api/v1/sshkey/5")
        val byNumber = IdentityBulk(localId = 8, remoteId = 80, sshKeyId = 50)
        val otherKey = IdentityBulk(localId = 9, remoteId = 90, sshKeyId = "/api/v1/sshkey/6")

        // "/api/v1/identity/7" reaches byPath by local id, and ProxyBulk(80) reaches byNumber by
        // remote id.
        assertTrue(helper.isSshKeyUsedByBulks(key, listOf(ProxyBulk("/api/v1/identity/7")), listOf(byPath)))
        assertTrue(helper.isSshKeyUsedByBulks(key, listOf(ProxyBulk(80)), listOf(byNumber)))
        // The proxy reaches identity 9, which uses another key, and the null proxy reference
        // matches nothing.
        assertFalse(helper.isSshKeyUsedByBulks(key, listOf(ProxyBulk("/api/v1/identity/9"), ProxyBulk(null)), listOf(byPath, otherKey)))
        // With no proxies, an identity that uses the key is not enough.
        assertFalse(helper.isSshKeyUsedByBulks(key, emptyList(), listOf(byPath)))

        // In full-data form the ids are compared directly, so key 50 matches and 51 does not.
        val identity = IdentityFullData(id = 3, sshKeyId = WithRecourseId(50))
        assertTrue(helper.isSshKeyUsedByFullData(SshKeyFullData(50), listOf(ProxyFullData(WithRecourseId(3))), listOf(identity)))
        assertFalse(helper.isSshKeyUsedByFullData(SshKeyFullData(51), listOf(ProxyFullData(WithRecourseId(3))), listOf(identity)))
    }

    @Test
    fun groupsReachingASharedIdentityAreSavedShared() {
        val c = ServiceContainer.getInstance()
        // Config 11 is linked to identity 4 below.
        val direct = c.groupApiAdapter.postItem(GroupDBModel("direct", null).apply { sshConfigId = 11 })
        val viaHost = c.groupApiAdapter.postItem(GroupDBModel("via host", null))
        // Config 13 has no link to identity 4.
        val untouched = c.groupApiAdapter.postItem(GroupDBModel("other", null).apply { sshConfigId = 13 })
        // The "via host" group has no config of its own. Only its host's config 12 links it to
        // identity 4.
        c.hostsApiAdapter.postItem(HostDBModel("web", "web.example", viaHost).apply { sshConfigId = 12 })
        c.sharedSshConfigIdentityApiAdapter.postItem(SharedSshConfigIdentityDBModel(11, 4))
        c.sharedSshConfigIdentityApiAdapter.postItem(SharedSshConfigIdentityDBModel(12, 4))

        helper.markGroupsAndHostsDirty(4)

        val shared = listOf(direct, viaHost, untouched).map { (c.groupDBAdapter.getItemByLocalId(it) as GroupDBModel).isShared }
        assertEquals(listOf(true, true, false), shared)
    }
}
