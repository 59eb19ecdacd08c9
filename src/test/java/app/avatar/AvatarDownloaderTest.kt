/*
 * Downloads user avatars from a local SyncServer into an AvatarCache. The client factory reads its
 * ApiKey from the shared storage at request time, so the test stores the key before it schedules
 * any download. An avatar the server holds is written into the cache and can be read back through
 * the content resolver. A missing avatar leaves an entry with no usable URI.
 */
package app.avatar

import app.sync2.AvatarCache
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import syncserver.SyncServer

@RunWith(RobolectricTestRunner::class)
class AvatarDownloaderTest {

    private val server = SyncServer().apply { start(0) }
    /**
     * As a getter, this looks up the storage instance on every access instead of holding one
     * instance.
     */
    private val storage get() = TermiusStorage.getInstance()
    /**
     * The factory is built lazily on first use. Its lambda reads apiKey from storage on each call,
     * so the key set in the test is the one that gets sent.
     */
    private val factory by lazy { SyncRestApiClientFactory(server.baseUrl(), 7) { storage.apiKey } }

    @After
    fun stopServer() = server.stop()

    @Test
    fun avatarsAreDownloadedIntoTheCacheAndAMissingOneLeavesAnEmptyEntry() {
        val token = server.register("ada@example.com")
        storage.setApiKey(ApiKey("ada@example.com", token, null, null))
        // Only avatar id 5 exists on the server, so id 6 takes the missing path.
        server.addAvatar(5, byteArrayOf(1, 2, 3))
        val cache = AvatarCache()
        val downloader = AvatarDownloader(DownloadUserAvatarApiRepository(factory, Dispatchers.IO), cache)

        // The assertions follow these calls directly, so they rely on scheduleDownload having
        // written the cache by the time it returns in this setup.
        downloader.scheduleDownload(5)
        downloader.scheduleDownload(6)

        // The cached avatar is read back through the content resolver, and its bytes must match
        // what the server held.
        val saved = TermiusApplication.getInstance().contentResolver.openInputStream(cache.getAvatarUri(5)!!)!!.use { it.readBytes() }
        assertArrayEquals(byteArrayOf(1, 2, 3), saved)
        // For the missing avatar, the cache records an entry (hasAvatar is true), but it has no
        // non-empty URI.
        assertNull(cache.getNonEmptyAvatarUri(6))
        assertEquals(true, cache.hasAvatar(6))
    }
}
