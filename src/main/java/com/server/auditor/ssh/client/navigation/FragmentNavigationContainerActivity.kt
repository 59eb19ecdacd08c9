package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R

/**
 * Hosts one feature flow, named by the intent's action (accountFlow, sshKeyFlow, awsFlow,
 * portForwardingWizardFeature, portForwardingEditRule) with the flow's arguments as extras.
 * The SSH key flow starts at the key editor, or at a key generator (generateSshKey); the flow's
 * screens set the activity's result.
 */
class FragmentNavigationContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The port-forwarding wizard starts at the rule type; an existing rule opens in the rule
        // form with its wizard data. The SSH key flow starts at the key editor.
        val (graphId, startDestination) = when (intent.action) {
            "portForwardingWizardFeature" -> R.navigation.port_forwarding_wizard to R.id.typeSelectionScreen
            "portForwardingEditRule" -> R.navigation.port_forwarding_wizard to R.id.createRule
            "sshKeyFlow" -> R.navigation.ssh_key_flow to R.id.editSshKeyFragment
            "generateSshKey" -> R.navigation.ssh_key_flow to R.id.generateSshKey
            "generateBiometricKey" -> R.navigation.ssh_key_flow to R.id.generateBiometricKey
            "biometricKeyFlow" -> R.navigation.ssh_key_flow to R.id.biometricKeyEditor
            "generateWebAuthnKey" -> R.navigation.ssh_key_flow to R.id.generateWebAuthnKey
            "awsFlow" -> R.navigation.aws_flow to R.id.awsEnterCredentialsScreen
            "snippetVariableSetupFlow" -> R.navigation.snippet_variable_setup to R.id.snippetVariableSetup
            "accountFlow" -> R.navigation.account_flow to R.id.accountStartScreen
            // A host's jump-host chain (ChainHostEditorArgs in the extras); the result is code 2402 with "extraChainKey".
            "chainHostFlow" -> R.navigation.chain_host_flow to R.id.chainHostEditor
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
        val graph = host.navController.navInflater.inflate(graphId)
        graph.setStartDestination(startDestination)
        host.navController.setGraph(graph, intent.extras)
    }
}
