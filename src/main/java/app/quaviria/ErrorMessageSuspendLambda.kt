/*
 * Reports a sharing failure to the callback using the throwable's own message, or the localized
 * unknown-error text when that message is null.
 */
package app.quaviria

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

internal class ErrorMessageSuspendLambda(private val callback: ShareCallback, private val throwable: Throwable) {
    fun run() {
        val message: String = throwable.message ?: TermiusApplication.getInstance().getString(R.string.unknown_error_happened_while_sharing)
        callback.onError(message)
    }
}
