package trackingevents

import app.analytics.KeyActionsContract

/** A move or copy of entries between vaults finished. */
data class MoveCopyCompletedEvent(
    val action: KeyActionsContract.VaultActionType,
    val wizardId: String,
    val entitiesType: KeyActionsContract.EntitiesType,
    val source: KeyActionsContract.ActionSource,
)
