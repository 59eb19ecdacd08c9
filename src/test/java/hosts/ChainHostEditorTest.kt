/*
 * Tests that the host editor's chain setting reaches the database through the UI. The account is
 * marked as Pro by storing an API key and a Premium user type, two hosts are posted, and the
 * target is selected and opened in its editor. A click on the chain row starts EntityEditor for a
 * result. The test builds that activity from the recorded intent, adds the jump host, saves, and
 * feeds the result back through the drawer's ActivityResultRegistry before saving the host.
 * ChainsInteractor then looks up the target's chain, which must hold only the jump host.
 */
package hosts

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import chains.ChainsInteractor
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.navigation.EntityEditor
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import hosts.HostsFragmentTest.Companion.bottomBarAction
import hosts.HostsFragmentTest.Companion.idle
import hosts.HostsFragmentTest.Companion.longPress
import hosts.HostsFragmentTest.Companion.openMainScreen
import hosts.HostsFragmentTest.Companion.rows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remoteconnections.RemoteTerminalFragment

@RunWith(RobolectricTestRunner::class)
class ChainHostEditorTest {

    /**
     * Measures and lays out the list in a 1000 by 5000 area so that the RecyclerView has child
     * views to search; exactly one row's header must match the title, or single throws.
     */
    private fun RecyclerView.rowTitled(title: String): View {
        measure(0, 0)
        layout(0, 0, 1000, 5000)
        return (0 until childCount).map { getChildAt(it) }.single { it.findViewById<TextView>(R.id.header)?.text.toString() == title }
    }

    /** The host editor's chain row: Add host, pick the jump host, Save, then save the host. */
    @Test
    fun aHostPickedInTheChainEditorIsSavedAsTheHostsChain() {
        // The host chain is a Pro setting: the test signs in a Pro account itself.
        TermiusStorage.getInstance().setApiKey(ApiKey("ann", "token", null, null))
        // commit writes synchronously, so the user type is stored before any screen reads it.
        TermiusStorage.getInstance().sharedPreferences().edit().putString("key_account_user_type", "Premium").commit()
        val c = ServiceContainer.getInstance()
        val jump = c.hostsApiAdapter.postItem(HostDBModel("jump", "10.0.0.1", null))
        val target = c.hostsApiAdapter.postItem(HostDBModel("target", "10.0.0.2", null))

        val drawer = openMainScreen()
        longPress(rows(drawer).single { it.first == "target" }.second)
        bottomBarAction(drawer, R.id.edit)
        val editor = drawer.supportFragmentManager.findFragmentById(R.id.content_frame) as RemoteTerminalFragment
        editor.requireView().findViewById<View>(R.id.host_chain_editor_layout)!!.performClick()
        idle()
        // The chain editor is not started for real; its request is taken from the drawer's shadow
        // and the activity is built from the request's intent.
        val request = shadowOf(drawer).nextStartedActivityForResult
        val chainEditor = Robolectric.buildActivity(EntityEditor::class.java, request.intent).setup().get()
        idle()
        chainEditor.findViewById<View>(R.id.primary)!!.performClick()
        idle()
        chainEditor.findViewById<RecyclerView>(R.id.hosts_recycler)!!.rowTitled("jump").performClick()
        idle()
        // Only a check: it throws unless exactly one row in the chain list is titled jump.
        chainEditor.findViewById<RecyclerView>(R.id.list)!!.rowTitled("jump")
        chainEditor.findViewById<View>(R.id.save)!!.performClick()
        idle()
        // The editor ran outside the drawer, so its result code and intent are dispatched to the
        // drawer's registry under the original request code.
        drawer.activityResultRegistry.dispatchResult(request.requestCode, shadowOf(chainEditor).resultCode, shadowOf(chainEditor).resultIntent)
        idle()
        // The chain is checked only after the host itself is saved from the drawer's menu.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.save))
        idle()

        // The callbacks are no-ops; the test uses the value findChainingHost returns.
        val chain = ChainsInteractor(c.syncRepository, c.groupDBAdapter, c.chainHostsDBAdapter, object : ChainsInteractor.Callback {
            override fun onChainFound(chainingHost: ChainingHost) {}
            override fun onChainDidNotSet() {}
        }).findChainingHost(target, false)!!
        assertEquals(listOf(jump), chain.hostList.map { it.id })
    }
}
