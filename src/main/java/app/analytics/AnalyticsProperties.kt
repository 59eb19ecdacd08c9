package app.analytics

/** Property values of the entity and screen events. */
object AnalyticsProperties {
    enum class ActionType { MOVE, CREATE }

    enum class FormSource { EDIT_FORM }

    enum class EntityType { PORT_FORWARDING_RULE }

    enum class PersonalStatus { NOT_MINUSPERSONAL }

    enum class VaultType { PERSONAL }

    enum class ScreenName { EDIT_PORT_FORWARDING }
}
