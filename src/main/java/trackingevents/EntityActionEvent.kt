package trackingevents

import app.analytics.AnalyticsProperties

/** An action on an entity from a form, with the id that ties it to the later events of the flow. */
data class EntityActionEvent(
    val action: AnalyticsProperties.ActionType,
    val source: AnalyticsProperties.FormSource,
    val entityType: AnalyticsProperties.EntityType,
    val flowId: String,
    val personalStatus: AnalyticsProperties.PersonalStatus,
    val vaultType: AnalyticsProperties.VaultType,
)
