package com.server.auditor.ssh.client.sftp.fragments

import android.content.Intent
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.di.ServiceContainer
import com.amazonaws.services.s3.model.Bucket
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import s3server.S3Server
import sftp.S3Endpoint
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SftpScreenTest {

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun openSftpPage(): SshNavigationDrawerActivity {
        // SFTP is a Pro page: the test signs in a Pro account itself.
        TermiusStorage.getInstance().setApiKey(ApiKey("ann", "token", null, null))
        TermiusStorage.getInstance().sharedPreferences().edit().putString("key_account_user_type", "Premium").commit()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.sftp_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        return drawer
    }

    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }

    /** A host's files list; a folder opens, and Back returns to the folder, then to the hosts. */
    @Test
    fun anSftpHostsFilesListAndItsFoldersOpen() {
        val root = Files.createTempDirectory("sftp").toFile()
        File(root, "readme.txt").writeText("hello")
        File(root, "docs").mkdirs()
        File(root, "docs/guide.md").writeText("# guide")
        val server = startLoopbackSshServer().apply {
            subsystemFactories = listOf(SftpSubsystemFactory())
            fileSystemFactory = VirtualFileSystemFactory(root.toPath())
        }
        try {
            val container = ServiceContainer.getInstance()
            val identity = container.identityApiAdapter.postItem(IdentityDBModel("jump", "jump", "secret", null, false))
            val configId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = server.port })
            container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identity))
            container.hostsApiAdapter.postItem(HostDBModel("files", "127.0.0.1", null).apply { sshConfigId = configId })
            val drawer = openSftpPage()
            val list = drawer.findViewById<ListView>(R.id.sftp_list)!!
            assertEquals(listOf("Nimbus Local", "files"), rows(list))
            shadowOf(list).performItemClick(rows(list).indexOf("files"))

            idleUntil { rows(list) == listOf("docs/", "readme.txt") }
            assertEquals("/", drawer.findViewById<TextView>(R.id.sftp_path)!!.text.toString())
            shadowOf(list).performItemClick(0)
            idleUntil { rows(list) == listOf("guide.md") }
            assertEquals("/docs", drawer.findViewById<TextView>(R.id.sftp_path)!!.text.toString())

            drawer.onBackPressed()
            idleUntil { rows(list) == listOf("docs/", "readme.txt") }

            drawer.onBackPressed()
            idleUntil { rows(list) == listOf("Nimbus Local", "files") }
        } finally {
            server.stop(true)
        }
    }

    /** A long press on a remote file offers to copy it to this device; the file is copied into the local folder picked. */
    @Test
    fun aLongPressedFileIsCopiedIntoThePickedLocalFolder() {
        val root = Files.createTempDirectory("sftp").toFile()
        File(root, "readme.txt").writeText("hello")
        val server = startLoopbackSshServer().apply {
            subsystemFactories = listOf(SftpSubsystemFactory())
            fileSystemFactory = VirtualFileSystemFactory(root.toPath())
        }
        try {
            val container = ServiceContainer.getInstance()
            val identity = container.identityApiAdapter.postItem(IdentityDBModel("jump", "jump", "secret", null, false))
            val configId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = server.port })
            container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identity))
            container.hostsApiAdapter.postItem(HostDBModel("files", "127.0.0.1", null).apply { sshConfigId = configId })
            val drawer = openSftpPage()
            val list = drawer.findViewById<ListView>(R.id.sftp_list)!!
            shadowOf(list).performItemClick(rows(list).indexOf("files"))
            idleUntil { rows(list) == listOf("readme.txt") }

            val folder = Files.createTempDirectory("picked").toFile()
            val tree = FolderDocumentsProvider.install(folder)
            list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
            idleUntil { drawer.findViewById<android.view.View>(R.id.access_request_button) != null }
            drawer.findViewById<android.view.View>(R.id.access_request_button)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val pick = shadowOf(drawer).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
            shadowOf(drawer).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(tree))

            idleUntil { File(folder, "readme.txt").takeIf { it.exists() }?.readText() == "hello" }
        } finally {
            server.stop(true)
        }
    }

    private fun chooseInDialog(position: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun typeName(name: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<android.widget.EditText>(R.id.sftp_name_field)!!.setText(name)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** A long press on the row, Rename, and the new name typed. */
    private fun renameRow(list: ListView, position: Int, name: String) {
        list.onItemLongClickListener.onItemLongClick(list, null, position, 0)
        chooseInDialog(1)
        typeName(name)
    }

    /** In an opened folder a file is renamed and deleted, a folder made and a file of this device copied in. */
    @Test
    fun theRemoteFolderRenamesDeletesMakesAFolderAndTakesALocalFile() {
        val root = Files.createTempDirectory("sftp").toFile()
        File(root, "readme.txt").writeText("hello")
        val server = startLoopbackSshServer().apply {
            subsystemFactories = listOf(SftpSubsystemFactory())
            fileSystemFactory = VirtualFileSystemFactory(root.toPath())
        }
        try {
            val container = ServiceContainer.getInstance()
            val identity = container.identityApiAdapter.postItem(IdentityDBModel("jump", "jump", "secret", null, false))
            val configId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = server.port })
            container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identity))
            container.hostsApiAdapter.postItem(HostDBModel("files", "127.0.0.1", null).apply { sshConfigId = configId })
            val drawer = openSftpPage()
            val list = drawer.findViewById<ListView>(R.id.sftp_list)!!
            shadowOf(list).performItemClick(rows(list).indexOf("files"))
            idleUntil { rows(list) == listOf("readme.txt") }

            renameRow(list, 0, "notes.txt")
            idleUntil { rows(list) == listOf("notes.txt") }
            assertEquals(listOf("notes.txt"), root.list()!!.toList())

            drawer.findViewById<android.view.View>(R.id.sftp_new_folder_button)!!.performClick()
            typeName("logs")
            idleUntil { rows(list).toSet() == setOf("logs/", "notes.txt") }
            assertTrue(File(root, "logs").isDirectory)

            list.onItemLongClickListener.onItemLongClick(list, null, rows(list).indexOf("notes.txt"), 0)
            chooseInDialog(2)
            idleUntil { rows(list) == listOf("logs/") }
            assertEquals(listOf("logs"), root.list()!!.toList())

            // A file in this device's storage ("This device" on the SFTP page).
            File(RuntimeEnvironment.getApplication().filesDir, "private").apply { mkdirs() }.resolve("local.txt").writeText("from the device")
            drawer.findViewById<android.view.View>(R.id.sftp_upload_button)!!.performClick()
            idleUntil { drawer.findViewById<android.view.View>(R.id.local_host_button) != null }
            drawer.findViewById<android.view.View>(R.id.local_host_button)!!.performClick()
            idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 1 }
            chooseInDialog(0)
            idleUntil { rows(list).toSet() == setOf("logs/", "local.txt") }
            assertEquals("from the device", File(root, "local.txt").readText())
        } finally {
            server.stop(true)
        }
    }

    /** Amazon S3 opens the AWS flow; the bucket it returns opens and lists its objects. */
    @Test
    fun theBucketChosenInTheAwsFlowListsItsObjects() {
        val s3 = S3Server().apply {
            start(0)
            addAccount("AKIDEXAMPLE", "s3cret")
            addBucket("AKIDEXAMPLE", "alpha")
            putObject("alpha", "report.csv", "a,b".toByteArray())
        }
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(S3Endpoint.SETTING, s3.endpoint()).commit()
            val drawer = openSftpPage()
            drawer.findViewById<android.view.View>(R.id.sftp_aws_button)!!.performClick()
            val flow = shadowOf(drawer).nextStartedActivityForResult
            assertEquals(FragmentNavigationContainerActivity::class.java.name, flow.intent.component!!.className)
            assertEquals("awsFlow", flow.intent.action)

            val bucket = HostBucketWrapper(SftpFragment.S3Connection("AKIDEXAMPLE", "s3cret", Bucket("alpha"), "us-east-1"))
            shadowOf(drawer).receiveResult(flow.intent, 1002, Intent().putExtra("selected_aws_host", bucket))
            val list = drawer.findViewById<ListView>(R.id.sftp_list)!!
            idleUntil { rows(list) == listOf("report.csv") }

            // A rename while the network fails reports its error.
            s3.stop()
            renameRow(list, 0, "summary.csv")
            idleUntil { ShadowToast.showedToast("Error during rename") }
        } finally {
            s3.stop()
        }
    }

    /** A file in this device's storage is renamed from its long-press menu. */
    @Test
    fun aFileOnThisDeviceIsRenamed() {
        val storage = File(RuntimeEnvironment.getApplication().filesDir, "private").apply { mkdirs() }
        storage.resolve("local.txt").writeText("from the device")
        val drawer = openSftpPage()
        val list = drawer.findViewById<ListView>(R.id.sftp_list)!!
        shadowOf(list).performItemClick(rows(list).indexOf("Nimbus Local"))
        idleUntil { rows(list) == listOf("local.txt") }

        renameRow(list, 0, "notes.txt")
        idleUntil { rows(list) == listOf("notes.txt") }
        assertEquals("from the device", storage.resolve("notes.txt").readText())
    }
}
