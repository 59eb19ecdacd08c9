package hosts

import account.subscription.TrialSubscriptionRepository
import android.view.View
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

    private val email = "ada@example.com"
    private val server = SyncServer().apply { start(0); startLogin(0) }
    private val c = ServiceContainer.getInstance()

    @After
    fun stopServer() = server.stop()

    /** Signs in a trial account (the trial started on the stand-in) and opens the main screen once it is Pro. */
    private fun openTrialMainScreen(): SshNavigationDrawerActivity {
        val token = server.register(email, "correct horse")
        val apiKey = ApiKey(email, token, null, null)
        runBlocking { TrialSubscriptionRepository(SyncRestApiClientFactory(server.baseUrl(), 7) { apiKey }, Dispatchers.IO).requestTrialSubscription() }
        val storage = TermiusStorage.getInstance()
        SyncApiSettings(storage).baseUrl = server.baseUrl()
        LoginSettings(storage).address = server.loginAddress()
        storage.setApiKey(apiKey)
        val drawer = openMainScreen()
        waitFor { storage.isProAccount() }
        return drawer
    }

    private fun editHost(drawer: SshNavigationDrawerActivity, title: String): RemoteTerminalFragment {
        longPress(rows(drawer).single { it.first == title }.second)
        bottomBarAction(drawer, R.id.edit)
        return editor(drawer)
    }

    private fun editor(drawer: SshNavigationDrawerActivity) =
        drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment

    private fun tap(editor: RemoteTerminalFragment, id: Int) {
        editor.requireView().findViewById<View>(id)!!.performClick()
        idle()
    }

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
        waitFor { spinner.adapter != null }
        spinner.setSelection((0 until spinner.adapter.count).single { spinner.adapter.getItem(it).toString() == "Dracula" })
        idle()
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        val editor = editor(drawer)
        assertTrue("Dracula" in texts(editor.requireView().findViewById(R.id.color_scheme_editor_layout)!!))
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()
        assertEquals("Dracula", c.syncRepository.getHostById(hostId)!!.sshProperties!!.colorScheme)
    }
}
