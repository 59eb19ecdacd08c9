package com.server.auditor.ssh.client.receivers

import android.content.Intent
import android.net.ConnectivityManager
import network.NetworkStateListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkBroadcastReceiverTest {

    @Test
    fun repeatedConnectedBroadcastsWithinFiveSecondsCountOnce() {
        val events = mutableListOf<String>()
        val receiver = NetworkBroadcastReceiver().apply {
            setListener(object : NetworkStateListener {
                override fun onConnectionAvailable() { events += "available" }
                override fun onConnectionLost() { events += "lost" }
            })
        }
        fun broadcast(noConnectivity: Boolean) = receiver.onReceive(
            RuntimeEnvironment.getApplication(),
            Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity)
        )

        broadcast(false)
        broadcast(true)
        broadcast(false)
        broadcast(false)

        assertEquals(listOf("available", "lost", "available"), events)
    }
}
