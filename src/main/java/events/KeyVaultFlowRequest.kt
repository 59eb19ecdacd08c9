package events

import app.analytics.KeyActionsContract

/** The analytics record of a key's move to another vault as it starts. */
data class KeyVaultFlowRequest(
    val vaultAction: KeyActionsContract.VaultActionType,
    val flowType: KeyActionsContract.FlowType,
    val itemType: KeyActionsContract.KeyItemType,
    val requestId: String,
    val credentialsMode: KeyActionsContract.CredentialsMode,
    val sourceVaultType: KeyActionsContract.SourceVaultType,
)
