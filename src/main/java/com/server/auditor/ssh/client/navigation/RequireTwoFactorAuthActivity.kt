package com.server.auditor.ssh.client.navigation

import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the two-factor flow (set up, turn on or off: the intent's action) opened from the account
 * screen or when the server asks team members to set it up; its result goes back to the opener.
 */
class RequireTwoFactorAuthActivity : AppCompatActivity() {

    override fun onStart() {
        super.onStart()
        isShown = true
    }

    override fun onStop() {
        isShown = false
        super.onStop()
    }

    companion object {
        /** Whether the flow is on screen, so a second request does not open it again. */
        var isShown = false
            private set
    }
}
