package events

import app.analytics.KeyActionsContract

/** The analytics record of a finished key move, under the id its start was reported with. */
data class KeyFlowRequest(
    val vaultAction: KeyActionsContract.VaultActionType,
    val requestId: String,
    val itemType: KeyActionsContract.KeyItemType,
    val flowType: KeyActionsContract.FlowType,
)
