package trackingevents

import app.analytics.KeyActionsContract

/** A move or copy of entries between vaults started; wizardId pairs it with its later events. */
data class MoveCopyStartedEvent(
    val action: KeyActionsContract.VaultActionType,
    val source: KeyActionsContract.ActionSource,
    val entitiesType: KeyActionsContract.EntitiesType,
    val wizardId: String,
    val targetVaultType: KeyActionsContract.TargetVaultType,
    val sourceVaultType: KeyActionsContract.SourceVaultType,
)
