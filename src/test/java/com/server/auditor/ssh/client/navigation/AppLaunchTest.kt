/*
 * Launches the app through SplashScreenActivity with a MAIN intent and follows the intent it
 * starts into SshNavigationDrawerActivity. It checks that the content frame shows HostsFragment.
 * It then opens the drawer, selects the port forwarding item and closes the drawer without
 * animation, after which draining the looper must show PortForwardingRulesFragment in the same
 * frame.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import hosts.HostsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import portforwarding.PortForwardingRulesFragment

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {

    @Test
    fun launcherOpensTheMainScreenOnHostsAndTheDrawerSwitchesScreens() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The splash only starts the next screen; that intent is reused as is to build the drawer
        // activity, so its extras carry over.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SshNavigationDrawerActivity::class.java.name, next.component!!.className)

        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is HostsFragment)

        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // The drawer is opened first so selecting the item follows the same path as a tap; false
        // skips the animation.
        drawerLayout.openDrawer(GravityCompat.START, false)
        val item = drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.pf_rules_nav_item)
        // The listener is called directly with the menu item instead of clicking a view.
        drawer.onNavigationItemSelected(item)
        // The screen switches once the drawer has closed; the close is finished without animation.
        drawerLayout.closeDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawer.supportFragmentManager.findFragmentById(R.id.content_frame) is PortForwardingRulesFragment)
    }
}
