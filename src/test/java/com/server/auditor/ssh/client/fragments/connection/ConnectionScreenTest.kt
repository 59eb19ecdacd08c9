package com.server.auditor.ssh.client.fragments.connection

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import account.subscription.TrialSubscriptionRepository
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.navigation.EntityEditor
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import settings.LoginSettings
import settings.SyncApiSettings
import syncserver.SyncServer
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.server.auditor.ssh.client.ssh.terminal.TerminalView
import com.valmenex.termius.libtermius.wrappers.EchoShell
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.valmenex.termius.libtermius.wrappers.startLoopbackSshServer
import hosts.HostsFragmentTest.Companion.bottomBarAction
import hosts.HostsFragmentTest.Companion.idle
import hosts.HostsFragmentTest.Companion.longPress
import hosts.HostsFragmentTest.Companion.openDrawerItem
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.rows
import org.apache.sshd.common.config.keys.PublicKeyEntry
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.shell.ShellFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.ServerSocket
import kotlin.concurrent.thread

/** Connections started as a user starts them go through the connection screen. */
@RunWith(RobolectricTestRunner::class)
class ConnectionScreenTest {

    /**
     * These hold every resource a test opens, so tearDown can release them whatever the test did.
     */
    private val servers = mutableListOf<SshServer>()
    private val flowScreens = mutableListOf<ActivityController<NewConnectionFlowActivity>>()
    private var telnetServer: ServerSocket? = null
    private var syncServer: SyncServer? = null

    @After
    fun tearDown() {
        // Flow screens are destroyed first. Sessions are then disconnected from a snapshot of
        // their ids, so the live set can change while the loop runs, and tearDown waits until none
        // are left before stopping servers.
        flowScreens.forEach { it.destroy() }
        val manager = SessionManager.getInstance()
        manager.terminalSessionIds.toList().forEach { manager.getTerminalSession(it)?.disconnect() }
        idleUntil { manager.terminalSessionIds.isEmpty() }
        servers.forEach { it.stop(true) }
        telnetServer?.close()
        syncServer?.stop()
        // The queue must be empty after each test. The finally block cancels anything left even
        // when that assertion fails, so the next test starts clean.
        try {
            assertEquals(0, NewConnectionFlowQueue.INSTANCE.terminalSessionQueueSize())
        } finally {
            NewConnectionFlowQueue.INSTANCE.onCancelAll()
        }
    }

    /**
     * Unlike the flow test's helper, this one does not catch errors: an exception from the
     * condition fails at once, and a false result fails after 20 s.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Every session gets a new EchoShell. The server is recorded for tearDown.
     */
    private fun sshServer() = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }.also { servers += it }

    /** A saved host on the loopback address as user "jump" (or another), with or without a password. */
    private fun saveHost(alias: String, port: Int, password: String?, username: String = "jump", snippetId: Long? = null): Long {
        val c = ServiceContainer.getInstance()
        val configId = c.sshConfigApiAdapter.postItem(SshRemoteConfigDBModel().apply { this.port = port; startupSnippetId = snippetId })
        val identityId = c.identityApiAdapter.postItem(IdentityDBModel(null, username, password, null, false))
        c.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
        return c.hostsApiAdapter.postItem(HostDBModel(alias, "127.0.0.1", null).apply { sshConfigId = configId })
    }

    private fun nextStarted(activity: Class<*>): Intent {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        idleUntil {
            // Starts are read off the application's queue until one for the wanted class turns up.
            // Starts for other classes are taken off and dropped. Once found, the intent is kept
            // across polls by the ?: check.
            intent = intent ?: generateSequence { application.nextStartedActivity }.firstOrNull { it.component?.className == activity.name }
            intent != null
        }
        return intent!!
    }

    /** The connection screen the app opened. */
    private fun flowScreen(): NewConnectionFlowActivity =
        Robolectric.buildActivity(NewConnectionFlowActivity::class.java, nextStarted(NewConnectionFlowActivity::class.java))
            .also { flowScreens += it }.setup().get()

    private fun tapHost(drawer: SshNavigationDrawerActivity, alias: String) {
        openDrawerItem(drawer, R.id.hosts_nav_item)
        // single() requires exactly one row with this alias.
        rows(drawer).single { it.first == alias }.second.findViewById<View>(R.id.clickable_layout)!!.performClick()
        idle()
    }

    private fun quickConnect(drawer: SshNavigationDrawerActivity, address: String) {
        openDrawerItem(drawer, R.id.terminals_nav_item)
        drawer.findViewById<View>(R.id.terminals_quick_connect)!!.performClick()
        idle()
        // The typed address has no scheme and carries the port as "-p".
        drawer.findViewById<EditText>(R.id.quick_connect_edit_text)!!.setText(address)
        drawer.findViewById<View>(R.id.buttonConnect)!!.performClick()
    }

    private fun trustTheHost(flow: NewConnectionFlowActivity): String {
        idleUntil { flow.findViewById<View>(R.id.fingerprint_step)!!.isShown }
        // The message is read before trusting the host, so callers can check that it names the
        // address or says the key changed.
        val message = flow.findViewById<TextView>(R.id.fingerprint_message_text)!!.text.toString()
        flow.findViewById<View>(R.id.trust_this_host_button)!!.performClick()
        return message
    }

    private fun typePassword(flow: NewConnectionFlowActivity, password: String) {
        idleUntil { flow.findViewById<View>(R.id.password_step)!!.isShown }
        assertEquals("Password: ", flow.findViewById<TextView>(R.id.prompt_text)!!.text.toString())
        flow.findViewById<EditText>(R.id.interactive_input_field)!!.setText(password)
        flow.findViewById<View>(R.id.submit_button)!!.performClick()
    }

    private fun pickConnectionType(flow: NewConnectionFlowActivity, button: Int) {
        idleUntil { flow.findViewById<View>(R.id.connection_type_step)!!.isShown }
        flow.findViewById<View>(button)!!.performClick()
    }

    /** The terminal the app opened once connected: a typed line comes back. */
    private fun terminalEchoes(flow: NewConnectionFlowActivity) {
        // The flow screen finishes once it is connected, and then the terminal it started is
        // built. The typed line and Enter go through the input connection. The check passes once
        // "echo hi\r\n" appears in the view's text.
        idleUntil { flow.isFinishing }
        val terminal = Robolectric.buildActivity(TerminalActivity::class.java, nextStarted(TerminalActivity::class.java)).setup().get()
        val view = terminal.findViewById<TerminalView>(R.id.terminal_view)!!
        view.onCreateInputConnection(EditorInfo())!!.commitText("echo hi", 1)
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idleUntil { view.text.toString().contains("echo hi\r\n") }
    }

    private fun knownHosts(drawer: SshNavigationDrawerActivity): List<String> {
        openDrawerItem(drawer, R.id.known_hosts_nav_item)
        val recycler = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)!!
        // Measuring with an unspecified size, then laying out at 1000×5000, binds every row, so
        // each position has a holder.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 5000)
        return (0 until recycler.adapter!!.itemCount)
            .map { recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.header_text)!!.text.toString() }
    }

    @Test
    fun aFirstConnectionAsksToTrustTheKeyAndThePasswordThenKnownHostsListsTheServer() {
        val server = sshServer()
        saveHost("loop", server.port, null)
        val drawer = openMainScreen()
        tapHost(drawer, "loop")

        val flow = flowScreen()
        assertTrue(trustTheHost(flow).contains("127.0.0.1"))
        typePassword(flow, "secret")
        terminalEchoes(flow)
        // After the first trusted connection, known hosts lists exactly the address.
        assertEquals(listOf("127.0.0.1"), knownHosts(drawer))
    }

    @Test
    fun aWrongPasswordShowsTheFailureAndTheScreenCloses() {
        val server = sshServer()
        saveHost("loop", server.port, "wrong")
        val drawer = openMainScreen()
        tapHost(drawer, "loop")

        val flow = flowScreen()
        trustTheHost(flow)
        idleUntil { flow.findViewById<View>(R.id.form_step)!!.isShown }
        val message = flow.findViewById<TextView>(R.id.title)!!.text.toString()
        // With the wrong saved password, the form step shows the server refusing authentication.
        // Edit host then closes the screen.
        assertTrue(message, message.contains("Error: No more authentication methods available"))
        flow.findViewById<View>(R.id.edit_host_button)!!.performClick()
        assertTrue(flow.isFinishing)
    }

    @Test
    fun aChangedHostKeyIsShownAsChangedAndReplacesTheKnownKey() {
        val first = sshServer()
        val second = sshServer()
        saveHost("first", first.port, "secret")
        saveHost("second", second.port, "secret")
        val drawer = openMainScreen()
        tapHost(drawer, "first")
        trustTheHost(flowScreen())
        // The first host's password is saved, so trusting its key is enough for that screen to
        // finish.
        idleUntil { flowScreens.last().get().isFinishing }

        tapHost(drawer, "second")
        val flow = flowScreen()
        assertTrue(trustTheHost(flow).contains("has changed"))
        idleUntil { flow.isFinishing }
        val known = ServiceContainer.getInstance().knownHostsDBAdapter.itemListWhichNotDeleted
        val secondKey = PublicKeyEntry.toString(second.keyPairProvider.loadKeys(null).first().public)
        // Only one known host remains: the address with the second server's key, which replaced
        // the first one's.
        assertEquals(listOf("127.0.0.1" to secondKey), known.map { it.hostname to it.publicKey })
    }

    @Test
    fun quickConnectWithoutASchemeAsksSshOrTelnetUsesTheTypedPortAndAHostTapStillConnects() {
        val server = sshServer()
        saveHost("loop", server.port, "secret")
        val drawer = openMainScreen()
        quickConnect(drawer, "jump@127.0.0.1 -p ${server.port}")

        val flow = flowScreen()
        pickConnectionType(flow, R.id.ssh_button)
        trustTheHost(flow)
        typePassword(flow, "secret")
        terminalEchoes(flow)

        tapHost(drawer, "loop")
        terminalEchoes(flowScreen())
    }

    @Test
    fun closingTheScreenWithoutPickingSshOrTelnetLetsTheNextConnectionStart() {
        val server = sshServer()
        saveHost("loop", server.port, "secret")
        val drawer = openMainScreen()
        quickConnect(drawer, "jump@127.0.0.1 -p ${server.port}")
        val flow = flowScreen()
        idleUntil { flow.findViewById<View>(R.id.connection_type_step)!!.isShown }
        flow.onBackPressedDispatcher.onBackPressed()
        // The screen is taken off the list and destroyed here, so tearDown does not destroy it a
        // second time. Its pending connection must not block the next one.
        flowScreens.removeAt(flowScreens.size - 1).pause().stop().destroy()

        tapHost(drawer, "loop")
        val next = flowScreen()
        trustTheHost(next)
        terminalEchoes(next)
    }

    @Test
    fun aTelnetHostMadeInTheHostEditorConnectsOverTelnetOnceTheUserPicksIt() {
        // The socket listens on loopback with a backlog of 1 on a free port, which the host's
        // telnet port is later set to.
        val telnet = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).also { telnetServer = it }
        // A daemon thread serves one connection. It collects printable ASCII from 0x20 to 0x7e,
        // drops every other byte, and on CR or LF writes back "telnet: <line>\r\n" if the line has
        // anything in it. For the typed "echo hi" the reply is "telnet: echo hi\r\n", which
        // contains the text terminalEchoes waits for.
        thread(isDaemon = true) {
            telnet.accept().use { socket ->
                val line = StringBuilder()
                socket.getInputStream().buffered().iterator().forEach { byte ->
                    val c = byte.toInt() and 0xff
                    if (c == '\r'.code || c == '\n'.code) {
                        if (line.isNotEmpty()) socket.getOutputStream().write("telnet: $line\r\n".toByteArray())
                        line.setLength(0)
                    } else if (c in 0x20..0x7e) line.append(c.toChar())
                }
            }
        }
        ServiceContainer.getInstance().hostsApiAdapter.postItem(HostDBModel("tel", "127.0.0.1", null))
        val drawer = openMainScreen()
        longPress(rows(drawer).single { it.first == "tel" }.second)
        bottomBarAction(drawer, R.id.edit)
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame)!!
        // The expand box shows the advanced fields, including the telnet port.
        editor.requireView().findViewById<CheckBox>(R.id.expand)!!.performClick()
        idle()
        editor.requireView().findViewById<EditText>(R.id.telnet_port_edit_text)!!.setText("${telnet.localPort}")
        // clickMenuItem returns true only if the save item was handled.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        tapHost(drawer, "tel")
        val flow = flowScreen()
        pickConnectionType(flow, R.id.telnet_button)
        terminalEchoes(flow)
    }

    @Test
    fun anSshLinkOpensTheMainScreenWhichConnects() {
        val server = sshServer()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ssh://jump@127.0.0.1:${server.port}"))
        // The link must resolve to the main screen, which is then built straight from the link.
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!
        assertEquals(SshNavigationDrawerActivity::class.java.name, resolved.activityInfo.name)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        // The splash screen's start is read and dropped, and the drawer is built from the link
        // instead.
        shadowOf(splash).nextStartedActivity
        Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, link.setClassName(RuntimeEnvironment.getApplication(), resolved.activityInfo.name)).setup()
        idle()

        val flow = flowScreen()
        trustTheHost(flow)
        typePassword(flow, "secret")
        terminalEchoes(flow)
    }

    /** Signs in a trial account of the stand-in sync server and opens the main screen once a sync made it Pro. */
    private fun openTrialMainScreen(): SshNavigationDrawerActivity {
        // The sync server also serves login. The account gets a trial before the app starts, and
        // the storage is then pointed at the server with the account's key.
        val server = SyncServer().apply { start(0); startLogin(0) }.also { syncServer = it }
        val apiKey = ApiKey("ada@example.com", server.register("ada@example.com", "correct horse"), null, null)
        runBlocking { TrialSubscriptionRepository(SyncRestApiClientFactory(server.baseUrl(), 7) { apiKey }, Dispatchers.IO).requestTrialSubscription() }
        val storage = TermiusStorage.getInstance()
        SyncApiSettings(storage).baseUrl = server.baseUrl()
        LoginSettings(storage).address = server.loginAddress()
        storage.setApiKey(apiKey)
        val drawer = openMainScreen()
        openDrawerItem(drawer, R.id.pf_rules_nav_item)
        val refresh = drawer.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { storage.isProAccount() }
        return drawer
    }

    /**
     * Lays the list out so every row is a child, then returns the single row whose header matches
     * the title. A row without a header compares as "null".
     */
    private fun RecyclerView.rowTitled(title: String): View {
        measure(0, 0)
        layout(0, 0, 1000, 5000)
        return (0 until childCount).map { getChildAt(it) }.single { it.findViewById<TextView>(R.id.header)?.text.toString() == title }
    }

    @Test
    fun aHostWhoseChainIsSetInTheEditorConnectsThroughTheJumpHost() {
        val jump = sshServer()
        val target = sshServer()
        saveHost("jump", jump.port, "secret")
        saveHost("target", target.port, "secret")
        val drawer = openTrialMainScreen()
        openDrawerItem(drawer, R.id.hosts_nav_item)
        longPress(rows(drawer).single { it.first == "target" }.second)
        bottomBarAction(drawer, R.id.edit)
        drawer.findViewById<View>(R.id.host_chain_editor_layout)!!.performClick()
        idle()
        // The chain editor is built from the intent the host editor started for a result. Its
        // result is then handed back by hand through the drawer's registry with the same request
        // code.
        val request = shadowOf(drawer).nextStartedActivityForResult
        val chainEditor = Robolectric.buildActivity(EntityEditor::class.java, request.intent).setup().get()
        idle()
        chainEditor.findViewById<View>(R.id.primary)!!.performClick()
        idle()
        chainEditor.findViewById<RecyclerView>(R.id.hosts_recycler)!!.rowTitled("jump").performClick()
        idle()
        chainEditor.findViewById<View>(R.id.save)!!.performClick()
        idle()
        drawer.activityResultRegistry.dispatchResult(request.requestCode, shadowOf(chainEditor).resultCode, shadowOf(chainEditor).resultIntent)
        idle()
        // The host editor is saved after the chain result arrives, so the saved target host
        // includes the jump host.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        tapHost(drawer, "target")
        val flow = flowScreen()
        trustTheHost(flow)
        terminalEchoes(flow)
        // the target was reached through the jump host's forwarded port
        assertEquals(1, jump.activeSessions.size)
    }

    @Test
    fun aStartupSnippetWithVariablesOnTheFreePlanShowsItsVariableAndTheScreenCloses() {
        val server = sshServer()
        val snippetId = ServiceContainer.getInstance().snippetApiAdapter.postItem(SnippetDBModel("greet", "echo {{name}}", false).apply {
            // The structure splits the snippet into a text part and a variable called name, which
            // has no value on the Free plan.
            scriptStructure = """[{"type":"TEXT","content":"echo "},{"type":"VARIABLE","content":"name"}]"""
        })
        saveHost("loop", server.port, "secret", snippetId = snippetId)
        val drawer = openMainScreen()
        tapHost(drawer, "loop")

        val flow = flowScreen()
        idleUntil { flow.findViewById<View>(R.id.snippet_step)!!.isShown }
        assertEquals("The startup snippet's variable name has no value.", flow.findViewById<TextView>(R.id.error_text)!!.text.toString())
        flow.findViewById<View>(R.id.action_button)!!.performClick()
        // The action button on the snippet error closes the screen.
        assertTrue(flow.isFinishing)
    }

    @Test
    fun retryAfterACanceledPasswordOpensTheRetriedConnectionsTerminal() {
        val server = sshServer()
        saveHost("loop", server.port, null)
        val drawer = openMainScreen()
        tapHost(drawer, "loop")

        val flow = flowScreen()
        trustTheHost(flow)
        // each password prompt (password, then keyboard-interactive) is left unanswered until the login fails
        idleUntil {
            if (flow.findViewById<View>(R.id.password_step)!!.isShown) flow.findViewById<View>(R.id.secondary_button)!!.performClick()
            flow.findViewById<View>(R.id.form_step)!!.isShown
        }
        // The primary button retries. The retried connection asks for the password again, and its
        // terminal opens.
        flow.findViewById<View>(R.id.primary_button)!!.performClick()
        typePassword(flow, "secret")
        terminalEchoes(flow)
    }

    @Test
    fun anSshHostWithoutAUsernameShowsTheFailureAndTheNextHostStillConnects() {
        val server = sshServer()
        saveHost("nobody", server.port, "secret", username = "")
        saveHost("loop", server.port, "secret")
        val drawer = openMainScreen()
        tapHost(drawer, "nobody")

        val flow = flowScreen()
        idleUntil { flow.findViewById<View>(R.id.form_step)!!.isShown }
        assertEquals("The username is empty", flow.findViewById<TextView>(R.id.title)!!.text.toString())
        flow.findViewById<View>(R.id.edit_host_button)!!.performClick()
        // The failed screen is taken off the list and destroyed here, and the next host still
        // connects after it.
        flowScreens.removeAt(flowScreens.size - 1).pause().stop().destroy()

        tapHost(drawer, "loop")
        val next = flowScreen()
        trustTheHost(next)
        terminalEchoes(next)
    }
}
