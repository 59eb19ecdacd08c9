/*
 * Robolectric tests that drive the host editor's pickers and rows and then check two things: what
 * the editor shows, and what lands in the repositories. For sessions they also check what a
 * loopback SSH server or HTTP CONNECT proxy actually received. Each test seeds rows through the
 * ServiceContainer adapters, then opens the main screen; the trial variant first syncs with the
 * server until the account is Pro. editHost long-presses a host row to open
 * RemoteTerminalFragment, the tap and pick helpers drive pickers and idle the looper, and save
 * clicks the save menu item. connect taps the host, waits for a successful session and then
 * disconnects every session. The sync server is built and started with each test instance and
 * stopped after each test.
 */
package hosts

import account.subscription.TrialSubscriptionRepository
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.history.ConnectionState
import app.terminal.colorscheme.TagsManagerFragment
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import groups.GroupEditorFragment
import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.common.config.keys.PublicKeyEntry
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter
import org.apache.sshd.common.keyprovider.KeyPairProvider
import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.apache.sshd.server.shell.ShellFactory
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import app.di.ServiceContainer
import app.terminal.colorscheme.ColorSchemeSettingsFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import hosts.HostsFragmentTest.Companion.bottomBarAction
import hosts.HostsFragmentTest.Companion.idle
import hosts.HostsFragmentTest.Companion.longPress
import hosts.HostsFragmentTest.Companion.openDrawerItem
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.rows
import hosts.HostsFragmentTest.Companion.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remoteconnections.RemoteTerminalFragment
import settings.LoginSettings
import settings.SyncApiSettings
import syncserver.SyncServer

/** The host editor's pickers and Pro rows, for a trial account of the stand-in sync server. */
@RunWith(RobolectricTestRunner::class)
class HostEditorRowsTest {

    /**
     * Used both to register the account and later to query the objects the server stored for it.
     */
    private val email = "ada@example.com"
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server, started
     * here and stopped in stopServer.
     */
    private val server = SyncServer().apply { start(0); startLogin(0) }
    /**
     * Tests seed rows through this container's api adapters and read results back through its
     * syncRepository and DB adapters.
     */
    private val c = ServiceContainer.getInstance()

    /**
     * Runs after every test, failed ones included, so no server outlives its test.
     */
    @After
    fun stopServer() = server.stop()

    /** Signs in a trial account (the trial started on the stand-in) and opens the main screen once it is Pro. */
    private fun openTrialMainScreen(): SshNavigationDrawerActivity {
        // The returned token becomes the key of the ApiKey used both for the trial request and by
        // the app's storage.
        val token = server.register(email, "correct horse")
        val apiKey = ApiKey(email, token, null, null)
        // runBlocking makes sure the trial exists on the server before the app syncs; the call
        // uses its own client aimed at the server's base URL.
        runBlocking { TrialSubscriptionRepository(SyncRestApiClientFactory(server.baseUrl(), 7) { apiKey }, Dispatchers.IO).requestTrialSubscription() }
        val storage = TermiusStorage.getInstance()
        // These settings point the app's own sync and login at the test server, so the refresh
        // below reaches it.
        SyncApiSettings(storage).baseUrl = server.baseUrl()
        LoginSettings(storage).address = server.loginAddress()
        storage.setApiKey(apiKey)
        storage.setSyncEnabled(true) // as a sign-in leaves it
        val drawer = openMainScreen()
        // Port Forwarding's pull to refresh syncs, which brings the plan down.
        openDrawerItem(drawer, R.id.pf_rules_nav_item)
        val refresh = drawer.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Polls until the synced plan marks the account Pro.
        waitFor { storage.isProAccount() }
        // Ends on the Hosts page, which editHost needs in order to find host rows.
        openDrawerItem(drawer, R.id.hosts_nav_item)
        return drawer
    }

    /**
     * single fails the test if no row, or more than one, carries the title; the long press selects
     * the row so the bottom bar offers edit.
     */
    private fun editHost(drawer: SshNavigationDrawerActivity, title: String): RemoteTerminalFragment {
        longPress(rows(drawer).single { it.first == title }.second)
        bottomBarAction(drawer, R.id.edit)
        return editor(drawer)
    }

    /**
     * Callers fetch this again after a picker returns, because a picker takes over the content
     * frame while it is open.
     */
    private fun editor(drawer: SshNavigationDrawerActivity) =
        drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment

    /**
     * Idling the looper lets the click's navigation or dialog finish before the test looks at the
     * screen.
     */
    private fun tap(editor: RemoteTerminalFragment, id: Int) {
        editor.requireView().findViewById<View>(id)!!.performClick()
        idle()
    }

    /**
     * Collects the text of every TextView in the tree, depth first, so EditText contents are
     * included; a row holding a label and a value yields both strings.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aColourSchemePickedInTheHostEditorIsShownAndStored() {
        val hostId = c.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))
        val drawer = openTrialMainScreen()
        tap(editHost(drawer, "web"), R.id.color_scheme_editor_layout)
        val picker = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as ColorSchemeSettingsFragment
        val spinner = picker.requireView().findViewById<Spinner>(R.id.choose_scheme_spinner)!!
        // The spinner's adapter is not set at once, so the test waits for it before it reads the
        // items.
        waitFor { spinner.adapter != null }
        // Exactly one spinner item must match the scheme name, otherwise single throws.
        spinner.setSelection((0 until spinner.adapter.count).single { spinner.adapter.getItem(it).toString() == "Dracula" })
        idle()
        // This save closes the scheme picker and returns to the editor; the second save below
        // stores the host.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        val editor = editor(drawer)
        assertTrue("Dracula" in texts(editor.requireView().findViewById(R.id.color_scheme_editor_layout)!!))
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()
        // The scheme is stored on the host's ssh properties, not only shown in the editor.
        assertEquals("Dracula", c.syncRepository.getHostById(hostId)!!.sshProperties!!.colorScheme)
    }

    /**
     * Depth-first search returning the first TextView with exactly this text; runCatching swallows
     * the AssertionError from subtrees without a match, so only the outermost call throws when
     * nothing matches.
     */
    private fun viewWithText(root: View, text: String): View =
        if (root is TextView && root.text.toString() == text) root
        else (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { runCatching { viewWithText(group.getChildAt(it), text) }.getOrNull() } }
            ?: throw AssertionError("no view reads $text")

    /**
     * Whatever fragment currently fills the content frame; the tests cast it to the picker they
     * expect.
     */
    private fun picker(drawer: SshNavigationDrawerActivity) = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!

    /**
     * Expects the picker's root view itself to be a ListView; the item is clicked with a view
     * freshly built by the adapter and an id of 0.
     */
    private fun pickListItem(drawer: SshNavigationDrawerActivity, text: String) {
        val list = picker(drawer).requireView() as ListView
        val position = (0 until list.adapter.count).single { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
    }

    /**
     * Works on the newest dialog Robolectric has recorded, so it must be called right after the
     * dialog opens.
     */
    private fun pickDialogItem(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        val position = (0 until list.adapter.count).single { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
    }

    /** Types the SSH port and the user's password login in the editor. */
    private fun typeLogin(editor: RemoteTerminalFragment, port: Int, password: Boolean = true) {
        // The port is always typed; the username and password only when password is true, so a
        // host can log in by an identity alone.
        editor.requireView().findViewById<EditText>(R.id.ssh_port_edit_text)!!.setText(port.toString())
        if (password) {
            editor.requireView().findViewById<EditText>(R.id.username_edit_text)!!.setText("jump")
            editor.requireView().findViewById<EditText>(R.id.password_edit_text)!!.setText("secret")
        }
        idle()
    }

    /**
     * Fails the test if the save menu item is not there to be clicked.
     */
    private fun save(drawer: SshNavigationDrawerActivity) {
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()
    }

    /** Taps the host on the Hosts page and waits for its session; then ends it. */
    private fun connect(drawer: SshNavigationDrawerActivity, hostId: Long) {
        // Saving navigates back to the Hosts page asynchronously, so the test waits for it before
        // it looks for rows.
        waitFor { drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is HostsFragment }
        // Finds the row by the title stored for the host locally; it must match exactly one row.
        rows(drawer).single { it.first == c.hostDBAdapter.getItemByLocalId(hostId)!!.title }.second
            .findViewById<View>(R.id.clickable_layout)!!.performClick()
        val manager = SessionManager.getInstance()
        try {
            // Succeeds only once a connection for this host id reaches the success state.
            waitFor { manager.activeTerminalConnection.any { it.hostId?.toLong() == hostId && it.connectionStatus == ConnectionState.success } }
        } finally {
            // Runs even when the wait fails, closing every terminal session over a snapshot of the
            // ids and then waiting until none are left.
            manager.terminalSessionIds.toList().forEach { manager.getTerminalSession(it)?.disconnect() }
            waitFor { manager.terminalSessionIds.isEmpty() }
        }
    }

    /** A shell that keeps the environment it was started with and the lines it is sent. */
    private class RecordingShell : Command {
        /**
         * Filled by the SSH server's thread in start and read by the test thread, hence a
         * concurrent map.
         */
        val env = ConcurrentHashMap<String, String>()
        /**
         * Appended to by the reader thread while the test polls it.
         */
        val lines = CopyOnWriteArrayList<String>()
        private lateinit var input: InputStream
        override fun setInputStream(stream: InputStream) { input = stream }
        /**
         * Output, errors and exit are ignored: the shell never writes back and never ends the
         * session itself.
         */
        override fun setOutputStream(stream: OutputStream) {}
        override fun setErrorStream(stream: OutputStream) {}
        override fun setExitCallback(callback: ExitCallback) {}
        override fun destroy(channel: ChannelSession) {}
        override fun start(channel: ChannelSession, environment: Environment) {
            // Keeps the environment the client asked for when the session opened; the
            // environment-variable test reads GREETING from it.
            env.putAll(environment.env)
            // Reads input lines until the stream ends, trimmed; a daemon thread, so it cannot keep
            // the JVM alive, and runCatching ends it quietly if the stream fails.
            Thread { runCatching { input.bufferedReader().forEachLine { lines += it.trim() } } }.apply { isDaemon = true }.start()
        }
    }

    /**
     * Every session on this server gets the same shell instance, so the test reads one set of
     * recordings.
     */
    private fun sshServer(shell: RecordingShell = RecordingShell()) =
        startLoopbackSshServer().apply { shellFactory = ShellFactory { shell } }

    @Test
    fun anIdentityPickedInTheHostEditorIsSavedAndLogsInByItsKey() {
        // A fresh 2048-bit RSA pair; the server accepts only its public half.
        val pair = KeyUtils.generateKeyPair(KeyPairProvider.SSH_RSA, 2048)
        val ssh = sshServer().apply {
            // With password login turned off, a successful connection can only come from the
            // identity's key.
            passwordAuthenticator = null
            publickeyAuthenticator = PublickeyAuthenticator { user, key, _ -> user == "jump" && KeyUtils.compareKeys(key, pair.public) }
        }
        try {
            // Writes the private key in OpenSSH format with comment deploy and no passphrase.
            val privateKey = ByteArrayOutputStream().also { OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(pair, "deploy", null, it) }.toString()
            // Stores the private key text together with the matching public key line.
            val keyId = c.sshKeyApiAdapter.postItem(SshKeyDBModel("deploy", null, privateKey, PublicKeyEntry.toString(pair.public)))
            // The identity's username, jump, is the one user the authenticator above accepts.
            val identityId = c.identityApiAdapter.postItem(IdentityDBModel("deployer", "jump", null, keyId, true))
            val hostId = c.hostsApiAdapter.postItem(HostDBModel("web", "127.0.0.1", null))
            // Uses the plain main screen: attaching an identity here does not need the trial
            // sign-in.
            val drawer = openMainScreen()
            var editor = editHost(drawer, "web")
            // password = false leaves the username and password empty, so the login rests on the
            // identity.
            typeLogin(editor, ssh.port, password = false)
            viewWithText(editor.requireView(), "Attach identity").performClick()
            idle()
            // Picks the identity by its title from the list picker opened by the Attach identity
            // row.
            pickListItem(drawer, "deployer")

            editor = editor(drawer)
            assertTrue("deployer" in texts(editor.requireView()))
            save(drawer)
            // The saved host points at the seeded identity's id.
            assertEquals(identityId, c.syncRepository.getHostById(hostId)!!.sshProperties!!.identity!!.id)
            // Reaching a successful session proves that key authentication with the attached
            // identity worked.
            connect(drawer, hostId)
        } finally {
            // Stops the SSH server right away, even when the test fails.
            ssh.stop(true)
        }
    }

    @Test
    fun anEnvironmentVariableAndACharsetPickedInTheHostEditorAreStoredAndTheVariableReachesTheServer() {
        val shell = RecordingShell()
        val ssh = sshServer(shell)
        try {
            val hostId = c.hostsApiAdapter.postItem(HostDBModel("web", "127.0.0.1", null))
            val drawer = openTrialMainScreen()
            var editor = editHost(drawer, "web")
            typeLogin(editor, ssh.port)
            // The + inside the environment variables row opens the variable editor in the content
            // frame.
            viewWithText(editor.requireView().findViewById(R.id.environment_variables_editor_layout)!!, "+").performClick()
            idle()
            val variable = picker(drawer).requireView()
            variable.findViewById<EditText>(R.id.variable_name)!!.setText("GREETING")
            variable.findViewById<EditText>(R.id.variable_value)!!.setText("hello")
            idle()
            // This save stores the variable and returns to the host editor; the later save stores
            // the host.
            save(drawer)
            editor = editor(drawer)
            // The editor lists the variable as NAME=value.
            assertTrue("GREETING=hello" in texts(editor.requireView()))
            tap(editor, R.id.charset_editor_layout)
            pickListItem(drawer, "ISO-8859-1")
            editor = editor(drawer)
            // After the charset pick the variable must still be listed, so returning from one
            // picker does not drop another row's edit.
            assertTrue("ISO-8859-1" in texts(editor.requireView().findViewById(R.id.charset_editor_layout)!!))
            assertTrue("GREETING=hello" in texts(editor.requireView()))
            save(drawer)

            val properties = c.syncRepository.getHostById(hostId)!!.sshProperties!!
            assertEquals("ISO-8859-1", properties.charset)
            assertTrue(properties.environmentVariables!!.contains("GREETING"))
            connect(drawer, hostId)
            // The variable reached the server in the session's environment, as recorded by
            // RecordingShell.
            assertEquals("hello", shell.env["GREETING"])
        } finally {
            ssh.stop(true)
        }
    }

    @Test
    fun aStartupSnippetPickedInTheHostEditorIsStoredAndRunsAfterLogin() {
        val shell = RecordingShell()
        val ssh = sshServer(shell)
        try {
            // The snippet's command, echo started, is what the shell should receive after login.
            val snippetId = c.snippetApiAdapter.postItem(SnippetDBModel("greet", "echo started", false))
            val hostId = c.hostsApiAdapter.postItem(HostDBModel("web", "127.0.0.1", null))
            val drawer = openTrialMainScreen()
            val editor = editHost(drawer, "web")
            typeLogin(editor, ssh.port)
            // This row opens a dialog, not a fragment, so the snippet is picked with
            // pickDialogItem.
            tap(editor, R.id.snippet_editor_layout)
            pickDialogItem("greet")
            assertTrue("greet" in texts(editor.requireView().findViewById(R.id.snippet_editor_layout)!!))
            save(drawer)

            // The startup snippet sits on the host's ssh config row, so the test follows host to
            // config.
            val configId = c.hostDBAdapter.getItemByLocalId(hostId)!!.sshConfigId!!
            assertEquals(snippetId, c.sshConfigDBAdapter.getItemByLocalId(configId)!!.startupSnippetId)
            connect(drawer, hostId)
            // Waits until the snippet's command arrives as a line on the shell's input.
            waitFor { "echo started" in shell.lines }
        } finally {
            ssh.stop(true)
        }
    }

    @Test
    fun aProxySetInTheHostEditorIsStoredSyncedAndCarriesTheConnection() {
        val ssh = sshServer()
        // Opened before the editor so its port can be typed into the proxy dialog.
        val proxy = HttpConnectProxy()
        try {
            val hostId = c.hostsApiAdapter.postItem(HostDBModel("web", "127.0.0.1", null))
            val drawer = openTrialMainScreen()
            val editor = editHost(drawer, "web")
            typeLogin(editor, ssh.port)
            tap(editor, R.id.proxy_editor_layout)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Selecting HTTP sets the proxy type stored below as http.
            dialog.findViewById<RadioButton>(R.id.proxy_type_http)!!.performClick()
            dialog.findViewById<EditText>(R.id.proxy_host)!!.setText("127.0.0.1")
            dialog.findViewById<EditText>(R.id.proxy_port)!!.setText(proxy.port.toString())
            // The positive button confirms the dialog and writes the proxy into the editor row.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertTrue("127.0.0.1:${proxy.port}" in texts(editor.requireView().findViewById(R.id.proxy_editor_layout)!!))
            save(drawer)

            val configId = c.hostDBAdapter.getItemByLocalId(hostId)!!.sshConfigId!!
            // Follows host to ssh config to proxy row in the local database.
            val stored = c.proxyDBAdapter.getItemByLocalId(c.sshConfigDBAdapter.getItemByLocalId(configId)!!.proxyId!!)!!
            assertEquals(listOf("http", "127.0.0.1", proxy.port), listOf(stored.type, stored.host, stored.port))
            // Waits until the server holds a proxycommand_set object for this account with the
            // proxy's host, which shows the proxy was synced.
            waitFor { server.storedObjects(email, "proxycommand_set").any { it["host"].asString == "127.0.0.1" } }
            connect(drawer, hostId)
            // Exactly one CONNECT request was made, aimed at the SSH server's port, so the session
            // went through the proxy.
            assertEquals(listOf("CONNECT 127.0.0.1:${ssh.port} HTTP/1.1"), proxy.requests)
        } finally {
            proxy.close()
            ssh.stop(true)
        }
    }

    /** An HTTP CONNECT proxy on loopback that records the requests it carries. */
    private class HttpConnectProxy : AutoCloseable {
        /**
         * Port 0 makes the system pick a free loopback port; backlog 5.
         */
        private val listener = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        val port = listener.localPort
        /**
         * Holds each CONNECT request line, filled by the accept thread while the test reads it.
         */
        val requests = CopyOnWriteArrayList<String>()

        init {
            // Serves clients one after another until close makes accept throw, which runCatching
            // absorbs, ending the thread.
            Thread {
                runCatching {
                    while (true) {
                        val client = listener.accept()
                        val input = client.getInputStream()
                        // Reads header lines up to the blank line; readLine also returns an empty
                        // string at end of stream, which ends the header early.
                        val head = generateSequence { readLine(input) }.takeWhile { it.isNotEmpty() }.toList()
                        requests += head.first()
                        val (host, port) = head.first().split(" ")[1].split(":")
                        val target = Socket(host, port.toInt())
                        // The 200 reply must go out before any tunnelled bytes so the client knows
                        // the tunnel is open.
                        client.getOutputStream().apply { write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); flush() }
                        // Two pump threads copy bytes in each direction while this loop returns to
                        // accept.
                        pump(target.getInputStream(), client.getOutputStream())
                        pump(input, target.getOutputStream())
                    }
                }
            }.apply { isDaemon = true }.start()
        }

        /**
         * Reads one byte at a time, so no buffer takes tunnel bytes that follow the header; a
         * trailing CR is dropped and each byte becomes one char.
         */
        private fun readLine(input: InputStream): String {
            val line = StringBuilder()
            while (true) {
                val b = input.read()
                if (b == -1 || b == '\n'.code) return line.toString().trimEnd('\r')
                line.append(b.toChar())
            }
        }

        /**
         * Daemon copier thread; runCatching ends it when either socket closes.
         */
        private fun pump(from: InputStream, to: OutputStream) =
            Thread { runCatching { from.copyTo(to) } }.apply { isDaemon = true }.start()

        /**
         * Closing the listener makes the accept loop end; sockets already tunnelled are left to
         * their pump threads.
         */
        override fun close() = listener.close()
    }

    @Test
    fun theHostAndGroupEditorsNameTheCredentialsModeInWords() {
        c.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))
        c.groupApiAdapter.postItem(GroupDBModel("prod", null))
        val drawer = openMainScreen()
        // The host editor's text is collected before going back, so it can be checked together
        // with the group editor's.
        val shown = texts(editHost(drawer, "web").requireView())
        drawer.onBackPressedDispatcher.onBackPressed()
        idle()
        longPress(rows(drawer).single { it.first == "prod" }.second)
        bottomBarAction(drawer, R.id.edit)
        val group = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as GroupEditorFragment
        // The group editor fills its rows asynchronously, so the test waits for the phrase there.
        waitFor { "Don't share credentials" in texts(group.requireView()) }
        assertTrue("Don't share credentials" in shown)
        // No shown text in either editor may contain the string credentials_sharing.
        assertTrue((shown + texts(group.requireView())).none { "credentials_sharing" in it })
    }

    @Test
    fun aTagMadeAndPickedInTheHostEditorIsStoredForTheHostAndShownThere() {
        val hostId = c.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))
        val drawer = openMainScreen()
        tap(editHost(drawer, "web"), R.id.tags)
        val tags = picker(drawer) as TagsManagerFragment
        // The tag list's adapter is set late, so the test waits before it uses the FAB.
        waitFor { tags.adapter != null }
        // The floating button opens a dialog for naming a new tag.
        drawer.findViewById<View>(R.id.material_fab)!!.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editTextDialog)!!.setText("prod")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val recycler = tags.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // Waits until the new tag appears as the only item.
        waitFor { recycler.adapter!!.itemCount == 1 }
        // Gives the RecyclerView a size and lays it out; without a layout
        // findViewHolderForAdapterPosition finds no holder.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 400, 800)
        // Clicking the tag picks it for the host; going back then returns to the editor.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        drawer.onBackPressedDispatcher.onBackPressed()
        idle()

        // The editor's tags row reads the picked tag's title.
        assertEquals("prod", editor(drawer).requireView().findViewById<TextView>(R.id.tags)!!.text.toString())
        save(drawer)
        val tagId = c.tagDBAdapter.itemListWhichNotDeleted.single { it.title == "prod" }.idInDatabase
        // Exactly one live tag-host link exists, joining the new tag to this host.
        assertEquals(listOf(tagId to hostId), c.tagHostDBAdapter.itemListWhichNotDeleted.map { it.tagId to it.hostId })
        waitFor { drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is HostsFragment }
        // Reopening the editor shows the stored tag, not only the one picked in this session.
        assertEquals("prod", editHost(drawer, "web").requireView().findViewById<TextView>(R.id.tags)!!.text.toString())
    }

    @Test
    fun aServiceFoundOnTheLocalNetworkAndPickedFillsAddressAndPort() {
        c.hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null))
        val drawer = openMainScreen()
        tap(editHost(drawer, "web"), R.id.search_local_network)
        val search = picker(drawer)
        // Robolectric's shadow NsdManager exposes the listeners the search screen registered.
        val nsd = shadowOf(drawer.getSystemService(Context.NSD_SERVICE) as NsdManager)
        val found = NsdServiceInfo().apply { serviceName = "build-box"; serviceType = "_ssh._tcp" }
        // Plays the system's discovery callback on the one listener registered for _ssh._tcp.
        nsd.getDiscoveryListeners("_ssh._tcp")!!.single().onServiceFound(found)
        idle()
        val recycler = search.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        recycler.measure(0, 0)
        // The list must be laid out before a view holder can be found and clicked.
        recycler.layout(0, 0, 400, 800)
        // Clicking the found service asks NsdManager to resolve it, which registers the resolve
        // listener used below.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        nsd.getResolveListeners(found)!!.single().onServiceResolved(NsdServiceInfo().apply {
            serviceName = "build-box"
            host = InetAddress.getByName("192.168.7.20")
            port = 2222
        })
        idle()

        val editor = editor(drawer)
        assertEquals("192.168.7.20", editor.requireView().findViewById<EditText>(R.id.host_address)!!.text.toString())
        assertEquals("2222", editor.requireView().findViewById<EditText>(R.id.ssh_port_edit_text)!!.text.toString())
    }
}
