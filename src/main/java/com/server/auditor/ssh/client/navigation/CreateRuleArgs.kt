package com.server.auditor.ssh.client.navigation

/** The rule form's navigation arguments: the wizard data, as for an edited rule. */
typealias CreateRuleArgs = PortForwardingEditRuleArgs
