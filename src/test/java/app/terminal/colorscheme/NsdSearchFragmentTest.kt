/*
 * Checks that NsdSearchFragment starts discovery for the SSH service type and shows the refresh
 * spinner while discovery runs. A service reported twice is expected to be listed once. Tapping
 * its row should pass the pick to the listener and remove the fragment. The test reports discovery
 * events itself, by calling the listener the fragment registered, which it fetches from the shadow
 * NsdManager.
 */
package app.terminal.colorscheme

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import suggestions.NsdSuggestion

@RunWith(RobolectricTestRunner::class)
class NsdSearchFragmentTest {

    @Test
    fun foundSshServicesAreListedOnceAndThePickedOneGoesToTheListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var picked: NsdSuggestion? = null
        val fragment = NsdSearchFragment().apply { setListener { picked = it } }
        // The fragment is added on the back stack, and the final assertion expects it to be gone
        // after the pick.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()

        val nsd = shadowOf(activity.getSystemService(Context.NSD_SERVICE) as NsdManager)
        // single() fails the test unless exactly one discovery listener is registered for the SSH
        // service type.
        val discovery = nsd.getDiscoveryListeners("_ssh._tcp")!!.single()
        val service = NsdServiceInfo().apply { serviceName = "build-box"; serviceType = "_ssh._tcp" }
        discovery.onDiscoveryStarted("_ssh._tcp")
        shadowOf(Looper.getMainLooper()).idle()
        val refresh = fragment.requireView() as androidx.swiperefreshlayout.widget.SwipeRefreshLayout
        // The fragment's root view is expected to be a SwipeRefreshLayout that shows refreshing
        // once discovery has started.
        assertEquals(true, refresh.isRefreshing)
        // The same NsdServiceInfo is reported twice, and the expected item count of 1 shows the
        // repeat is dropped.
        discovery.onServiceFound(service)
        discovery.onServiceFound(service)
        shadowOf(Looper.getMainLooper()).idle()

        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        // The RecyclerView is measured and laid out by hand so that it creates the row holder that
        // findViewHolderForAdapterPosition returns.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 400, 800)
        assertEquals(1, recycler.adapter!!.itemCount)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("build-box", row.findViewById<TextView>(android.R.id.text1)!!.text.toString())

        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("build-box", picked?.title)
        // After the pick, the fragment is expected to no longer be added to the activity.
        assertFalse(fragment.isAdded)
    }
}
