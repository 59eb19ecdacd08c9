// Stands in for the app's feature-flag manager, which starts the Split SDK against the flag
// service. The service can't be had here: the client answers from local defaults (none are set,
// so every flag is "control") and is ready at once.
package app.di

import android.os.Handler
import android.os.Looper
import io.split.android.client.SplitClient

object SplitClientManager {

    private val client = SplitClient(emptyMap())

    /** The flag client, or null before it is ready; the local one is always ready. */
    fun getSplitClient(): SplitClient? = client

    /** Runs the block on the main thread once the flags are ready. */
    fun runWhenReady(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
