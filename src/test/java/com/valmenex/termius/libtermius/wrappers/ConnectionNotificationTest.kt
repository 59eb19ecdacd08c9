/*
 * Drives a full connection from the launcher to check a live session's notification end to end. A
 * host pointing at a loopback SSH server with an echo shell is stored, the splash and main drawer
 * activities are built, and a tap on the host row starts a terminal session. Once the session
 * reports success, the test reads the single posted notification's title and text. It replays the
 * notification's content intent into the main activity to check that it starts TerminalActivity
 * for that session id. It then replays the Close action intent to check that both the connection
 * and the notification go away.
 */
package com.valmenex.termius.libtermius.wrappers

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import app.di.ServiceContainer
import app.history.ConnectionState
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import hosts.HostsFragmentTest
import org.apache.sshd.server.shell.ShellFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The notification of a live session, started from a host on the Hosts page: its text, its tap and its Close action. */
@RunWith(RobolectricTestRunner::class)
class ConnectionNotificationTest {

    @Test
    fun aSessionsNotificationNamesItOpensItAndItsCloseEndsIt() {
        val server = startLoopbackSshServer().apply { shellFactory = ShellFactory { EchoShell() } }
        val manager = SessionManager.getInstance()
        try {
            val container = ServiceContainer.getInstance()
            // The host reaches the server only through its SSH config: the config carries the
            // server's random port and is linked to the jump/secret identity, the only login the
            // loopback server accepts.
            val configId = container.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = server.port })
            val identityId = container.identityApiAdapter.postItem(IdentityDBModel(null, "jump", "secret", null, false))
            container.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId))
            val hostId = container.hostsApiAdapter.postItem(HostDBModel("loop", "127.0.0.1", null).apply { sshConfigId = configId })

            // The splash screen is started as a launcher start would start it; the activity it
            // starts next supplies the intent that builds the main drawer.
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            HostsFragmentTest.idle()
            val main = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
            HostsFragmentTest.idle()
            // Index 1 is the first row after the Hosts header, here the only host; its clickable
            // layout is what starts the connection.
            HostsFragmentTest.rows(main.get())[1].second.findViewById<View>(R.id.clickable_layout)!!.performClick()
            HostsFragmentTest.waitFor { manager.activeTerminalConnection.any { it.hostId?.toLong() == hostId && it.connectionStatus == ConnectionState.success } }
            // single fails the test if the click opened more than one connection for this host.
            val sessionId = manager.activeTerminalConnection.single { it.hostId?.toLong() == hostId }.id.toInt()

            val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
            HostsFragmentTest.waitFor { notifications.allNotifications.size == 1 }
            val notification = notifications.allNotifications.single()
            assertEquals("loop", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("ssh://jump@127.0.0.1:${server.port}", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

            // Drains the application's queue of started activities, so the next started activity
            // read is the one the content intent opens.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
            // The PendingIntent's saved intent is handed to the running main activity as a new
            // intent, the way a tap on the notification would deliver it.
            main.newIntent(shadowOf(notification.contentIntent).savedIntent)
            HostsFragmentTest.idle()
            val opened = shadowOf(main.get()).nextStartedActivity
            assertEquals(TerminalActivity::class.java.name, opened.component!!.className)
            assertEquals(sessionId, opened.getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1))

            assertEquals("Close", notification.actions.single().title.toString())
            main.newIntent(shadowOf(notification.actions.single().actionIntent).savedIntent)
            // The Close action must end the session and also remove the notification.
            HostsFragmentTest.waitFor { manager.activeTerminalConnection.isEmpty() && notifications.allNotifications.isEmpty() }
        } finally {
            // Leftover sessions are disconnected before the server stops, so a failed assertion
            // does not leave sessions open for later tests.
            manager.getTerminalSessionIds().forEach { manager.disconnectTerminalSession(it) }
            server.stop(true)
            // Runs the main looper 25 times with 20 ms pauses, about half a second, so main-thread
            // callbacks from the disconnects and the server stop run before the next test.
            repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        }
    }
}
