/*
 * Runs the key export flow end to end against a loopback SSH server whose exec commands are
 * handled by HomeCommand, which applies mkdir, chmod and append steps to a temporary directory
 * used as the home directory. The test stores an identity, an SSH config with the server's port, a
 * host and a generated key through the service container. It then opens the key flow activity,
 * navigates to the host selector and clicks the host row. Finally it polls the main looper until
 * the export status text appears and compares authorized_keys with the public key.
 */
package com.server.auditor.ssh.client.keymanager

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.navigation.sshkey.SshKeyEditorScreenDirections
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import keyflow.SshKeyFlowArgs
import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ExportSshKeyScreenTest {

    /** Runs the "a && b" steps a key export sends: mkdir -p, chmod and echo '...' >> a file, under [home]. */
    private class HomeCommand(private val line: String, private val home: File) : Command {
        /**
         * start reads this to report the exit code, so it must be set before start runs, otherwise
         * the lateinit access throws.
         */
        private lateinit var exit: ExitCallback
        /**
         * The streams are ignored: the command reads no input and writes no output, and reports
         * only through its exit code.
         */
        override fun setInputStream(stream: InputStream) {}
        override fun setOutputStream(stream: OutputStream) {}
        override fun setErrorStream(stream: OutputStream) {}
        override fun setExitCallback(callback: ExitCallback) { exit = callback }
        override fun destroy(channel: ChannelSession) {}
        override fun start(channel: ChannelSession, env: Environment) {
            // Group 1 is the quoted text and group 2 the path after ~/; for example, echo 'abc' >>
            // ~/.ssh/authorized_keys gives abc and .ssh/authorized_keys.
            val echo = Regex("""echo '(.*)' >> ~/(.+)""")
            // firstOrNull stops at the first step whose branch returns true, meaning that step
            // failed, and the exit code is then 1; when every step returns false the code is 0.
            // Any step that is not mkdir, chmod or a matching echo fails, so mkdir -p ~/.ssh &&
            // chmod 700 ~/.ssh && echo 'k' >> ~/.ssh/authorized_keys exits 0, while an added ls
            // step would exit 1.
            val code = line.split(" && ").firstOrNull { step ->
                when {
                    // mkdirs creates missing parents; the step fails only if the path is still not
                    // a directory afterwards, so an existing directory counts as success.
                    step.startsWith("mkdir -p ~/") -> !File(home, step.removePrefix("mkdir -p ~/")).apply { mkdirs() }.isDirectory
                    // chmod is accepted without changing any permissions.
                    step.startsWith("chmod ") -> false
                    // Appends the quoted text plus one newline; appendText needs the parent
                    // directory to exist, which relies on an earlier mkdir step in the same line.
                    echo.matches(step) -> echo.find(step)!!.groupValues.let { File(home, it[2]).appendText(it[1] + "\n"); false }
                    else -> true
                }
            }?.let { 1 } ?: 0
            exit.onExit(code)
        }
    }

    /**
     * Collects the text of every TextView in a view tree depth-first, so a row can be found by any
     * label it shows; views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theHostPickedForAKeyGetsItInAuthorizedKeys() {
        val home = Files.createTempDirectory("home").toFile()
        // The command factory gives every exec line a new HomeCommand bound to the same home, so
        // all steps of the export write into the same files.
        val server = startLoopbackSshServer().apply { setCommandFactory { _, line -> HomeCommand(line, home) } }
        try {
            val container = ServiceContainer.getInstance()
            val identity = container.identityApiAdapter.postItem(IdentityDBModel(null, "jump", "secret", null, false))
            val configId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = server.port })
            container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identity))
            container.hostsApiAdapter.postItem(HostDBModel("box", "127.0.0.1", null).apply { sshConfigId = configId })
            // The public key is requested so that generated.publicKey can be compared with the
            // file at the end.
            val generated = Keygen.generateSshKey(KeygenOptions().apply { setKeyType(3); setIncludePublicKey(true) })
            val keyId = container.sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, generated.privateKey, generated.publicKey))
            // The key is saved through the API adapter, then read back by local id so the flow
            // gets the stored model.
            val key = container.sshKeyDBAdapter.getItemByLocalId(keyId)!!
            // The sshKeyFlow action and SshKeyFlowArgs open the key flow in
            // FragmentNavigationContainerActivity; EditKeyData carries the key, edit_key_action
            // and keyId as an Int.
            val intent = Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity::class.java)
                .setAction("sshKeyFlow")
                .putExtras(SshKeyFlowArgs.Builder(EditKeyData(key, "edit_key_action", "", keyId.toInt()), "funnel").build().toBundle())
            val activity = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // The key's share sheet ("Export to host") opens the host selector with the key.
            val host = activity.supportFragmentManager.findFragmentById(R.id.navigation_container) as NavHostFragment
            host.navController.navigate(SshKeyEditorScreenDirections.actionEditSshKeyFragmentToSshKeyHostSelector(key))
            shadowOf(Looper.getMainLooper()).idle()

            val hosts = activity.findViewById<RecyclerView>(R.id.host_list)!!
            // One 20-second deadline covers both polling loops below, so a slow host list leaves
            // less time for the export.
            val end = System.currentTimeMillis() + 20_000
            // The loop drains the main looper and sleeps until the host list adapter has items or
            // the deadline passes.
            while ((hosts.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            }
            // Measuring and laying out the list at 800 by 1600 pixels creates the row view
            // holders; findViewHolderForAdapterPosition gives null for a position without one, and
            // the !! would then throw.
            hosts.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            hosts.layout(0, 0, 800, 1600)
            // Takes the first row with a TextView reading exactly box, then clicks its
            // clickable_layout if it has one, otherwise the row itself.
            val row = (0 until hosts.adapter!!.itemCount).map { hosts.findViewHolderForAdapterPosition(it)!!.itemView }
                .first { texts(it).contains("box") }
            (row.findViewById(R.id.clickable_layout) ?: row).performClick()

            val authorized = File(home, ".ssh/authorized_keys")
            val status = { activity.findViewById<TextView>(R.id.export_status)?.text?.toString() }
            // The status lambda gives null while export_status is absent, and != true treats that
            // as not done yet.
            while (status()?.startsWith("The key") != true && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            }
            assertEquals("The key was added to authorized_keys on 127.0.0.1", status())
            // trim drops any trailing newline of the generated key, and the single newline that
            // HomeCommand's echo adds is expected back, so the file must hold the key exactly
            // once.
            assertEquals(generated.publicKey.trim() + "\n", authorized.readText())
        } finally {
            // stop(true) stops the server at once; it runs in finally so a failed assertion does
            // not leave it listening.
            server.stop(true)
        }
    }
}
