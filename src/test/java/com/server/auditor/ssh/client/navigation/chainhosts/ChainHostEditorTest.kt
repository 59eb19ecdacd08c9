package com.server.auditor.ssh.client.navigation.chainhosts

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ServiceContainer
import chains.ChainsInteractor
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChainHostEditorTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun RecyclerView.rowTitled(title: String): View =
        (0 until childCount).map { getChildAt(it) }.single { it.findViewById<TextView>(R.id.header)?.text.toString() == title }

    /** The host editor's chain flow: Add host, pick the jump host, Save; the host keeps the chain. */
    @Test
    fun aHostPickedInTheSelectionJoinsTheChainAndIsSavedOnTheHost() {
        val c = ServiceContainer.getInstance()
        val target = c.hostsApiAdapter.postItem(HostDBModel("target", "10.0.0.2", null))
        val jump = c.hostsApiAdapter.postItem(HostDBModel("jump", "10.0.0.1", null))
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity::class.java)
            .setAction("chainHostFlow")
            .putExtras(ChainHostEditorArgs("target", null, null, target, NavigationLong(null)).toBundle())
        val activity = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        idle()

        activity.findViewById<View>(R.id.primary)!!.performClick()
        idle()
        // The selection offers every host but the one the chain leads to.
        val hosts = activity.findViewById<RecyclerView>(R.id.hosts_recycler)!!
        assertEquals(listOf("jump"), (0 until hosts.childCount).mapNotNull { hosts.getChildAt(it).findViewById<TextView>(R.id.header)?.text?.toString() })
        hosts.rowTitled("jump").performClick()
        idle()

        activity.findViewById<RecyclerView>(R.id.list)!!.rowTitled("jump")
        activity.findViewById<View>(R.id.save)!!.performClick()
        idle()

        assertEquals(2402, shadowOf(activity).resultCode)
        val chain = ChainsInteractor(c.syncRepository, c.groupDBAdapter, c.chainHostsDBAdapter, object : ChainsInteractor.Callback {
            override fun onChainFound(chainingHost: ChainingHost) {}
            override fun onChainDidNotSet() {}
        }).findChainingHost(target, false)!!
        assertEquals(listOf(jump), chain.hostList.map { it.id })
    }
}
