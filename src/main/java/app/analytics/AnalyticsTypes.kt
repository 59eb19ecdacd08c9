package app.analytics

/** Screens and sources named by the survey and history events. */
object AnalyticsTypes {

    enum class AnalyticsScreen { SEGMENTATION_ONBOARDING }

    enum class AnalyticsSource { EMAIL }

    enum class HistoryScreen { HISTORY }
}
