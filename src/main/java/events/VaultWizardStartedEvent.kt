package events

import analytics.AnalyticsSchema

/** The properties of the "vault wizard started" analytics event. */
data class VaultWizardStartedEvent(
    val vaultAction: AnalyticsSchema.VaultAction,
    val screen: AnalyticsSchema.VaultActionScreen,
    val entityType: AnalyticsSchema.VaultEntityType,
    val wizardId: String,
    val targetVault: AnalyticsSchema.TargetVault,
    val sourceVault: AnalyticsSchema.SourceVault,
)
