package com.server.auditor.ssh.client.widget

import app.selection.HostGroupSelection

/**
 * Receives the choice made in EditorVaultSelectorDialog. The screens name the same events
 * differently, so each name hands on to the next one and a screen overrides the one it uses.
 */
interface VaultSelectionListener {

    /** A target vault was picked; the selection carries it with the action of the sheet. */
    fun onTargetVaultSelected(selection: HostGroupSelection) = onVaultSelected(selection)

    fun onVaultSelected(selection: HostGroupSelection) = onVaultFlowCreated(selection)

    fun onVaultFlowCreated(vaultFlowData: HostGroupSelection) {}

    /** The team vault set-up was asked for from the sheet. */
    fun onPrimaryActionRequested() = onSetupTalmeLioClick()

    fun onSetupTalmeLioClick() {}

    /** The sheet closed; the screen shows its vault choice again. */
    fun reloadVaultSelection() {}
}
