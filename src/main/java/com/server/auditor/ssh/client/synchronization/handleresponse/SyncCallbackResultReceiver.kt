package com.server.auditor.ssh.client.synchronization.handleresponse

import android.os.Bundle

/**
 * Told the outcome of each sync action started through SyncServiceHelper: the HTTP-like result
 * code (200/201 success, -1 network error, 0 unknown) and a bundle naming the action under
 * "bundle_action".
 */
fun interface SyncCallbackResultReceiver {
    fun onServiceCallback(resultCode: Int, resultData: Bundle?)
}
