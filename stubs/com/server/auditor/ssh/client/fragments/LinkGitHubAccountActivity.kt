package com.server.auditor.ssh.client.fragments

import android.app.Activity
import android.os.Bundle

/**
 * Stands in for the screen that links the user's GitHub account (GitHub's OAuth sign-in in a web
 * view, then the sync server's link call). GitHub can't be reached here, so no access is granted:
 * it closes at once with RESULT_CANCELED, the answer of a user who denied access.
 */
class LinkGitHubAccountActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
