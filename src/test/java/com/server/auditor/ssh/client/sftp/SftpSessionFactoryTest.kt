package com.server.auditor.ssh.client.sftp

import android.app.Activity
import android.os.Looper
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import filesystem.FileSystemEntry
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SftpSessionFactoryTest {

    /** Records what the factory and the manager report, in order. */
    private class Events : S3TreeNode, SftpSessionActionListener {
        val queue = LinkedBlockingQueue<Any>()
        override fun onConnected(manager: SftpManager) { queue.add(manager) }
        override fun onDisconnected() { queue.add("disconnected") }
        override fun onError(message: String) { queue.add("error: $message") }
        override fun onGetHomePathRequestFinished(path: String) { queue.add("home $path") }
        override fun onGetPathRequestFinished(path: String) { queue.add("path $path") }
        override fun onMkDirRequestFinished(error: String) { queue.add("mkdir '$error'") }
        override fun onRmRequestFinished(error: String, path: String) { queue.add("rm '$error' $path") }
        override fun onLsRequestFinished(entries: List<FileSystemEntry>, error: String) {
            queue.add(entries.map { (if (it.isDirectory) "d " else "f ") + it.path })
        }

        fun next(): Any {
            val end = System.currentTimeMillis() + 15_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                queue.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
            }
            throw AssertionError("nothing reported")
        }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun host(port: Int, password: String) = Host(
        "127.0.0.1", "files", SshProperties(port, Identity("jump", password, null, true), null, null, null, null, null)
    ).apply { setId(41) }

    @Test
    fun browsesAndChangesFilesOnAnSftpServer() {
        val root = Files.createTempDirectory("sftp").toFile()
        File(root, "readme.txt").writeText("hello")
        val server = startLoopbackSshServer().apply {
            subsystemFactories = listOf(SftpSubsystemFactory())
            fileSystemFactory = VirtualFileSystemFactory(root.toPath())
        }
        try {
            val events = Events()
            SftpSessionFactory(activity).connect(host(server.port, "secret"), 0, events)
            val manager = events.next() as SftpManager
            manager.setSftpActionListener(events)

            manager.requestHomePath()
            assertEquals("home /", events.next())
            manager.mkDir("docs")
            assertEquals("mkdir ''", events.next())
            manager.ls()
            assertEquals(listOf("d docs", "f readme.txt"), events.next())
            manager.cd("docs")
            assertEquals("path /docs", events.next())
            assertTrue(manager.hasBackwardHistory())
            manager.cdBackward()
            assertEquals("path /", events.next())
            assertTrue(manager.hasForwardHistory())
            manager.rm(listOf("readme.txt"))
            assertEquals("rm '' /readme.txt", events.next())
            assertFalse(File(root, "readme.txt").exists())
        } finally {
            server.stop(true)
        }
    }

    @Test
    fun aRefusedLoginIsReportedAsAFailedConnection() {
        val server = startLoopbackSshServer().apply { subsystemFactories = listOf(SftpSubsystemFactory()) }
        try {
            val events = Events()
            SftpSessionFactory(activity).connect(host(server.port, "wrong"), 0, events)
            assertEquals("error: Connection failed", events.next())
        } finally {
            server.stop(true)
        }
    }

    @Test
    fun theLocalConnectionListsTheAppsPrivateFolder() {
        val private = File(TermiusApplication.B().filesDir, "private").apply { mkdirs() }
        File(private, "notes.txt").writeText("x")
        File(private, "keys").mkdirs()
        val events = Events()
        SftpSessionFactory(activity).connect(SftpSessionFactory.localConnection, 0, events)
        val manager = events.next() as SftpManager
        manager.setSftpActionListener(events)

        manager.requestHomePath()
        assertTrue((events.next() as String).startsWith("home /"))
        manager.ls()
        assertEquals(listOf("d keys", "f notes.txt"), events.next())
    }

    @Test
    fun deletingAFileOverTheLocalConnectionRemovesItFromThePrivateFolder() {
        val private = File(TermiusApplication.B().filesDir, "private").apply { mkdirs() }
        val old = File(private, "old.txt").apply { writeText("x") }
        val events = Events()
        SftpSessionFactory(activity).connect(SftpSessionFactory.localConnection, 0, events)
        val manager = events.next() as SftpManager
        manager.setSftpActionListener(events)

        manager.requestHomePath()
        assertEquals("home /", events.next())
        manager.rm(listOf("old.txt"))
        assertEquals("rm '' /old.txt", events.next())
        assertFalse(old.exists())
    }
}
