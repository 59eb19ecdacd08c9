package com.server.auditor.ssh.client.navigation

import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts one feature flow, named by the intent's action (accountFlow, sshKeyFlow,
 * portForwardingWizardFeature, portForwardingEditRule) with the flow's arguments as extras.
 */
class FragmentNavigationContainerActivity : AppCompatActivity()
