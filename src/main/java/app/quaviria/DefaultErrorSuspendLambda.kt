/*
 * Reports a sharing failure that carries no message by passing the localized unknown-error text to
 * the share callback's onError.
 */
package app.quaviria

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

internal class DefaultErrorSuspendLambda(private val callback: ShareCallback) {
    fun run() {
        val unknownError: String = TermiusApplication.getInstance().getString(R.string.unknown_error_happened_while_sharing)
        callback.onError(unknownError)
    }
}
