package tracking

import analytics.AnalyticsSchema

/** Turns an editor's vault move values into the vault wizard's analytics values. */
object VaultAnalyticsMapper {

    /** "Move" or "Copy"; null for any other title (a "Create" is not tracked). */
    fun toVaultAction(actionTitle: String): AnalyticsSchema.VaultAction? = when (actionTitle) {
        "Move" -> AnalyticsSchema.VaultAction.MOVE
        "Copy" -> AnalyticsSchema.VaultAction.COPY
        else -> null
    }

    /** True when the entity goes to the personal vault (no vault key). */
    fun toTargetVault(toPersonal: Boolean): AnalyticsSchema.TargetVault =
        if (toPersonal) AnalyticsSchema.TargetVault.PERSONAL else AnalyticsSchema.TargetVault.NOT_MINUSPERSONAL

    /** An entity encrypted with no vault key is in the personal vault. */
    fun toSourceVault(encryptedWith: Long?): AnalyticsSchema.SourceVault =
        if (encryptedWith == null) AnalyticsSchema.SourceVault.PERSONAL else AnalyticsSchema.SourceVault.NOT_MINUSPERSONAL
}
