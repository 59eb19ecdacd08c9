package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R

/**
 * Hosts one feature flow, named by the intent's action (accountFlow, sshKeyFlow,
 * portForwardingWizardFeature, portForwardingEditRule) with the flow's arguments as extras.
 */
class FragmentNavigationContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The port-forwarding wizard starts at the rule type; an existing rule opens in the rule
        // form with its wizard data.
        val startDestination = when (intent.action) {
            "portForwardingWizardFeature" -> R.id.typeSelectionScreen
            "portForwardingEditRule" -> R.id.createRule
            else -> return
        }
        setContentView(R.layout.fragment_navigation_container_activity)
        val host = supportFragmentManager.findFragmentById(R.id.navigation_container) as? NavHostFragment
            ?: NavHostFragment().also {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.navigation_container, it)
                    .setPrimaryNavigationFragment(it)
                    .commitNow()
            }
        val graph = host.navController.navInflater.inflate(R.navigation.port_forwarding_wizard)
        graph.setStartDestination(startDestination)
        host.navController.setGraph(graph, intent.extras)
    }
}
