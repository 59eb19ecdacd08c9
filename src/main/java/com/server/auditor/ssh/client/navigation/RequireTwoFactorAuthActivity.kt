package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R

/**
 * Hosts the two-factor flow (set up, turn on or off: the intent's action) opened from the account
 * screen or when the server asks team members to set it up; its result goes back to the opener.
 */
class RequireTwoFactorAuthActivity : AppCompatActivity() {

    /**
     * The flow starts with the password step, which gets the security token (the forced start,
     * "startDestination" forceTwoFactorAuthDestination, says that the team requires it); the action
     * (the intent's, or the args' "action") says whether it then turns two-factor on or off.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_navigation_container_activity)
        val action = intent.action ?: intent.getStringExtra("action") ?: "actionTwoFactorEnable"
        val host = supportFragmentManager.findFragmentById(R.id.navigation_container) as? NavHostFragment
            ?: NavHostFragment().also {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.navigation_container, it)
                    .setPrimaryNavigationFragment(it)
                    .commitNow()
            }
        val graph = host.navController.navInflater.inflate(R.navigation.two_factor_flow)
        graph.setStartDestination(
            if (intent.getStringExtra("startDestination") == "forceTwoFactorAuthDestination") R.id.forceTwoFactorAuthDestination
            else R.id.configureTwoFactorAuthScreen
        )
        host.navController.setGraph(graph, bundleOf("action" to action))
    }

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
