/*
 * Passes an exception's message to the share callback; a null message is replaced by the localized
 * unknown-error text before onError is called.
 */
package app.quaviria

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

internal class ErrorNotifySuspendLambda(private val callback: ShareCallback, private val exception: Exception) {
    fun run() {
        val message: String = exception.message ?: TermiusApplication.getInstance().getString(R.string.unknown_error_happened_while_sharing)
        callback.onError(message)
    }
}
