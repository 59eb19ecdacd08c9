package com.server.auditor.ssh.client.widget

import app.selection.HostGroupSelection

/**
 * Receives the credentials mode picked in CredentialsModeBottomSheet, as the vault flow with that
 * mode. The screens name the event differently, so the first name hands on to the second.
 */
interface CredentialsKindListener {

    fun onCredentialsModeSelected(selection: HostGroupSelection) = onVaultFlowChanged(selection)

    fun onVaultFlowChanged(vaultFlowData: HostGroupSelection) {}
}
