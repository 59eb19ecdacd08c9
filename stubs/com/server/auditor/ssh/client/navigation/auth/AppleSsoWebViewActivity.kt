package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.os.Bundle

/**
 * Stands in for the Apple sign-in web page (Sign in with Apple through Firebase): no Apple or
 * Firebase service is reachable here, so the page answers at once that the sign-in was cancelled.
 */
class AppleSsoWebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
