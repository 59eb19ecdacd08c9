/*
 * Walks the port forwarding wizard in FragmentNavigationContainerActivity, started with the
 * portForwardingWizardFeature action, from choosing the type to a saved local rule. A save without
 * an intermediate host must show "Choose a host" and store nothing. After the host list is laid
 * out and its first row tapped, a second save finishes the activity with RESULT_OK and stores one
 * rule holding the typed fields and the picked host's id.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortForwardingWizardTest {

    private val app = RuntimeEnvironment.getApplication()
    private val c = ServiceContainer.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aLocalRuleIsSavedOnlyOnceItsHostIsPicked() {
        // The host is added before the activity is built, so the host picker lists it at position
        // 0.
        val hostId = c.hostsDbAdapter.add(HostDBModel("web", "web.local", null))
        val activity = Robolectric.buildActivity(
            FragmentNavigationContainerActivity::class.java,
            Intent(app, FragmentNavigationContainerActivity::class.java).setAction("portForwardingWizardFeature"),
        ).setup().get()
        idle()
        // Each click and text change is followed by idle so the fragment's posted work runs before
        // the next step.
        fun click(id: Int) = activity.requireViewById<View>(id).performClick().also { idle() }
        fun type(id: Int, text: String) = activity.requireViewById<TextView>(id).setText(text).also { idle() }

        click(R.id.select_type_button)
        click(R.id.continue_button)
        type(R.id.label_edit_text, "web tunnel")
        type(R.id.local_port_edit_text, "8080")
        type(R.id.destination_address_edit_text, "localhost")
        type(R.id.destination_port_edit_text, "80")
        click(R.id.save_button)
        assertEquals("Choose a host", activity.requireViewById<TextView>(R.id.intermediate_host_edit_text).error.toString())
        assertTrue(c.pfRulesDbAdapter.getItemListWhichNotDeleted().isEmpty())

        click(R.id.intermediate_host_edit_text)
        val hosts = activity.requireViewById<RecyclerView>(R.id.recycler_view)
        // findViewHolderForAdapterPosition returns null until the list is measured with exact 1080
        // by 1920 specs and laid out, and the !! would then throw.
        hosts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        hosts.layout(0, 0, 1080, 1920)
        hosts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("web", activity.requireViewById<TextView>(R.id.intermediate_host_edit_text).text.toString())

        click(R.id.save_button)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val rule = c.pfRulesDbAdapter.getItemListWhichNotDeleted().single()
        // Ports typed as text are stored as Ints, "8080" as 8080 and "80" as 80, and hostId must
        // equal the id that add returned.
        assertEquals(listOf("Local Rule", "web tunnel", 8080, "localhost", 80, hostId),
            listOf(rule.type, rule.label, rule.localPort, rule.host, rule.remotePort, rule.hostId))
    }
}
