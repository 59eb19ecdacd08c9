/*
 * Exposes device connectivity as a callback flow. Each collector first gets the current state,
 * then Online when a default network becomes available and a fresh check when one is lost; the
 * callback is unregistered when collection stops.
 */
package app.accounts

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Whether the device is online, as a flow: the state now, then each change. */
class ActivityHelper(context: Context) {

    /**
     * Only Online and Offline are ever sent here; Initial is never emitted by this class.
     */
    enum class State { Initial, Online, Offline }

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    private fun currentState(): State =
        if (connectivityManager.activeNetworkInfo?.isConnected == true) State.Online else State.Offline

    fun observeState(): Flow<State> = callbackFlow {
        trySend(currentState())
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(State.Online)
            }

            override fun onLost(network: Network) {
                // Rechecks instead of sending Offline, because losing one network may leave
                // another one active.
                trySend(currentState())
            }
        }
        connectivityManager.registerDefaultNetworkCallback(callback)
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }
}
