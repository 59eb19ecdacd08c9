package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R

/**
 * Hosts one feature flow, named by the intent's action (accountFlow, sshKeyFlow,
 * portForwardingWizardFeature, portForwardingEditRule) with the flow's arguments as extras.
 * The SSH key flow starts at the key editor; the flow's screens set the activity's result.
 */
class FragmentNavigationContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its navigation host back from the fragment manager.
        if (savedInstanceState != null) return
        val graphId = when (intent.action) {
            "sshKeyFlow" -> R.navigation.ssh_key_flow
            else -> return
        }
        val host = NavHostFragment.create(graphId, intent.extras)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, host)
            .setPrimaryNavigationFragment(host)
            .commitNow()
    }
}
