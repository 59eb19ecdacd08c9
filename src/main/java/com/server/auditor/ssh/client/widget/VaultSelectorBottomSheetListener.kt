package com.server.auditor.ssh.client.widget

import vaultflow.VaultFlowData

/** Told which vault was picked in an editor's vault sheet (the flow data then carries it). */
interface VaultSelectorBottomSheetListener {
    fun onVaultSelected(vaultFlowData: VaultFlowData)

    /** The picked choice can't be used as it is (a team vault still to be set up). */
    fun onVaultSelectionBlocked(vaultFlowData: VaultFlowData)
}
