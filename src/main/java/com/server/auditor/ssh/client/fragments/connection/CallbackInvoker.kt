/*
 * Runs the given callback at once, on the caller's thread, and does nothing else.
 */
package com.server.auditor.ssh.client.fragments.connection

internal fun CallbackInvoker(callback: () -> Unit) {
    callback()
}
