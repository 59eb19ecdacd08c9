/*
 * Walks the app from its splash screen into the navigation drawer activity. It then opens Settings
 * and Terminal appearance, picks the second color scheme, saves it, and checks the stored
 * key-value entry. Each UI step is followed by idle(), so work posted to the main looper, such as
 * fragment transactions and activity starts, runs before the next view lookup.
 */
package app.terminal.colorscheme

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ColorSchemeSettingsTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Settings, Terminal appearance: the scheme picked there and saved is the app's scheme. */
    @Test
    fun aSchemePickedInTheSettingsIsStored() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        // The drawer activity is built from the intent the splash screen actually started, so it
        // receives whatever that intent carries.
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        // Opening and closing the drawer pass false for animate, so no animation has to finish
        // around the menu selection.
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view_bottom)!!.menu.findItem(R.id.settings_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        idle()

        drawer.findViewById<View>(R.id.terminal_appearance)!!.performClick()
        idle()
        val schemes = drawer.findViewById<Spinner>(R.id.choose_scheme_spinner)!!
        // The spinner is expected to hold exactly these three scheme names in this order, so index
        // 1 below selects the second one.
        assertEquals(listOf("Default Dark", "Dracula", "Monokai"), (0 until schemes.adapter.count).map { schemes.adapter.getItem(it) })
        schemes.setSelection(1)
        idle()
        // Save is clicked as an activity menu item through the shadow, not through a toolbar view.
        shadowOf(drawer).clickMenuItem(R.id.save)
        idle()

        // The chosen scheme is expected to be stored by name under the color_scheme_settings key
        // of the insensitive key-value repository.
        assertEquals("Dracula", AppStorage.getInstance().insensitiveKeyValueRepository.getString("color_scheme_settings", null))
        // Saving goes back to the settings page.
        assertNotNull(drawer.findViewById<View>(R.id.set_pin_code))
    }
}
