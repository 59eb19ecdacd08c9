package com.server.auditor.ssh.client.widget.vaultselector

/** One vault the VaultSelectorView can show: its id (null for the personal vault) and name. */
data class VaultSelectionData(val vaultId: Long?, val name: String)
