/*
 * Takes a user without an account from the splash screen to the drawer and through its backup and
 * sync header into the flow activity. There, the secure sync and setup steps turn on sync, which
 * the test checks on screen and in AppStorage. After each launch or tap, idle runs the main looper
 * until nothing is left to do.
 */
package com.server.auditor.ssh.client.fragments.backupandsync

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.widget.NoAccountMenuHeader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drawer's backup and sync flow, as a user without an account reaches it. */
@RunWith(RobolectricTestRunner::class)
class BackUpAndSyncFlowTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A depth-first search that returns the first view of the given type, checking the root itself
     * first. It returns null if no view matches.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? =
        root.takeIf { type.isInstance(it) }?.let(type::cast)
            ?: (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    @Test
    fun theSecureSyncStepTurnsSyncOn() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        val header = find(drawer.findViewById<View>(R.id.nav_view)!!, NoAccountMenuHeader::class.java)!!
        // The header's first TextView carries its label.
        assertEquals("Back up and sync", find(header, TextView::class.java)!!.text.toString())
        header.performClick()

        val started = shadowOf(drawer).nextStartedActivity
        // The header starts the flow with this action, and the flow activity is built from that
        // same intent.
        assertEquals("backupAndSyncFlow", started.action)
        val flow = Robolectric.buildActivity(NavigationRouterActivity::class.java, started).setup().get()
        idle()
        flow.findViewById<View>(R.id.secure_sync_button)!!.performClick()
        idle()
        flow.findViewById<View>(R.id.setup_button)!!.performClick()
        idle()

        assertEquals("Secure sync is on", flow.findViewById<TextView>(R.id.sync_state)!!.text.toString())
        // The on-screen state and the stored sync mode must agree.
        assertEquals(AppStorage.SYNC_MODE_ON, AppStorage.getInstance().syncMode)
    }
}
