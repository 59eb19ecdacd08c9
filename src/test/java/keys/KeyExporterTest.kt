/*
 * Checks that KeyExporter writes only the key's public part to the given URI and reports each
 * export through its callback. Two exports run back to back, one to a writable temp file and one
 * to a path that can't exist. The main looper is idled before the assertions so any callbacks
 * posted there have run.
 */
package keys

import android.net.Uri
import android.os.Looper
import app.logging.ErrorLogger
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KeyExporterTest {

    @Test
    fun writesOnlyThePublicKeyAndReportsAFailedWrite() {
        // The Unconfined dispatcher runs the export work on the calling thread.
        val exporter = KeyExporter(Dispatchers.Unconfined, RuntimeEnvironment.getApplication().contentResolver, ErrorLogger)
        val results = mutableListOf<String>()
        val callback = object : KeyExporter.ExportCallback {
            override fun onError() { results += "error" }
            override fun onSuccess() { results += "success" }
        }
        val file = File.createTempFile("key", ".pub")
        // The private key and the public key are distinct strings, so the file content shows which
        // one was written.
        val key = SshKeyDBModel("web", null, "PRIVATE", "ssh-ed25519 AAAA web")

        exporter.exportKey(key, Uri.fromFile(file), callback)
        // The target path lies under a regular file, so the write fails and onError is expected.
        exporter.exportKey(key, Uri.fromFile(File(file, "missing/key.pub")), callback)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("ssh-ed25519 AAAA web", file.readText())
        // Results follow call order: the first export succeeds and the second fails.
        assertEquals(listOf("success", "error"), results)
    }
}
