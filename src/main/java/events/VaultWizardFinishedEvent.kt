package events

import analytics.AnalyticsSchema

/** The properties of the "vault wizard finished" analytics event. */
data class VaultWizardFinishedEvent(
    val vaultAction: AnalyticsSchema.VaultAction,
    val wizardId: String,
    val entityType: AnalyticsSchema.VaultEntityType,
    val screen: AnalyticsSchema.VaultActionScreen,
)
