/*
 * Walks the port forwarding wizard's step-by-step local rule under Robolectric and checks the rule
 * it saves. The test stores a host with its own SSH config, launches the splash and drawer
 * activities, selects the navigation item R.id.pf_rules_nav_item and clicks the FAB, which starts
 * the wizard. Then it fills the local port, picks the host, gives the destination and keeps the
 * default label. idleUntil polls the main looper between steps, and View.all flattens the view
 * tree so the host row and the failure texts can be found.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.di.ServiceContainer
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.SplashScreenActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortForwardingStepByStepTest {

    private val c = ServiceContainer.getInstance()

    /** Runs the main looper until the condition holds, for up to 15 s. */
    private fun idleUntil(shown: () -> String = { "" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // shown is evaluated only here, so on a timeout the message holds the screen's texts at
        // that moment.
        assertTrue(shown(), condition())
    }

    /**
     * Returns the view and then all of its descendants in pre-order.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun theStepByStepLocalRuleEndsInTheFilledRuleFormWhoseSaveStoresTheRule() {
        // add returns the new row's id, and the saved rule must point back to it.
        val hostId = c.hostDBAdapter.add(HostDBModel("box", "box.example", null).apply {
            sshConfigId = c.sshConfigDBAdapter.add(SshRemoteConfigDBModel())
        })
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawerLayout = drawer.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view)!!.menu.findItem(R.id.pf_rules_nav_item))
        drawerLayout.closeDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        drawer.findViewById<View>(R.id.material_fab)!!.performClick()
        // The FAB's start is only recorded, so the wizard is built from that intent.
        val wizard = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, shadowOf(drawer).nextStartedActivity).setup().get()
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        fun view(id: Int) = wizard.findViewById<View>(id)!!
        fun type(id: Int, text: String) = (view(id) as EditText).setText(text)
        idle()

        // Local is the first tab: set it up step by step.
        view(R.id.open_type_option_button).performClick()
        // The port field exists only after the step the option opens.
        idleUntil { wizard.findViewById<View>(R.id.first_input) != null }
        type(R.id.first_input, "8080")
        view(R.id.next_button).performClick()
        idleUntil { wizard.findViewById<View>(R.id.btn_next) != null }
        view(R.id.btn_next).performClick()
        // The host selector: pick the host; the step goes on to the destination.
        fun texts() = wizard.window.decorView.all().filterIsInstance<TextView>().joinToString { it.text.toString() }
        // The host selector fills asynchronously, so the test waits until the text "box" is shown
        // anywhere.
        idleUntil(::texts) { wizard.window.decorView.all().any { it is TextView && it.text.toString() == "box" } }
        // Clicks the clickable_layout whose subtree shows "box", which is the host's row rather
        // than just its label.
        wizard.window.decorView.all().first { it.id == R.id.clickable_layout && it.all().any { v -> v is TextView && v.text.toString() == "box" } }.performClick()
        idleUntil(::texts) { wizard.findViewById<View>(R.id.first_input) != null }
        type(R.id.first_input, "db.example")
        type(R.id.second_input, "5432")
        idle()
        view(R.id.next_button).performClick()
        // The label step is recognised by its prefilled value "Local rule".
        idleUntil(::texts) { (wizard.findViewById<View>(R.id.first_input) as EditText?)?.text?.toString() == "Local rule" }
        view(R.id.next_button).performClick()

        // The rule form shows every step's value; its save stores the rule.
        idleUntil(::texts) { wizard.findViewById<View>(R.id.save_button) != null }
        assertEquals("db.example", (view(R.id.destination_address_edit_text) as TextView).text.toString())
        view(R.id.save_button).performClick()
        idleUntil(::texts) { wizard.isFinishing }
        // single() fails unless exactly one rule that is not marked deleted was stored.
        val rule = c.pfRulesDbAdapter.itemListWhichNotDeleted.single()
        assertEquals(listOf("Local rule", 8080, "127.0.0.1", "db.example", 5432, hostId),
            listOf(rule.label, rule.localPort, rule.boundAddress, rule.host, rule.remotePort, rule.hostId))
    }
}
