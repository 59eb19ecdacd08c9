package analytics

/** Values of the tracking plan's vault and team-vault event properties. */
object AnalyticsSchema {
    enum class VaultAction { MOVE, COPY }

    enum class VaultActionScreen { EDIT_FORM }

    enum class VaultEntityType { SNIPPET }

    enum class TargetVault { PERSONAL, NOT_MINUSPERSONAL }

    enum class SourceVault { PERSONAL, NOT_MINUSPERSONAL }

    enum class TalmeLioSetupSource { EDIT_SNIPPET }
}
