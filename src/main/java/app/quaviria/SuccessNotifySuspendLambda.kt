/*
 * Sends a Success result's payload to the callback; other results fail the cast.
 */
package app.quaviria

internal class SuccessNotifySuspendLambda(private val callback: ShareCallback, private val result: ShareResult) {
    fun run() {
        callback.onSuccess((result as ShareResult.Success).result)
    }
}
