package app.sync2

import app.analytics.KeyActionsContract

/** One premium feature as the onboarding screen shows it: icon, title, description, and the reason the end-of-trial screen is opened for it. */
data class FeatureItem(
    val iconRes: Int,
    val titleRes: Int,
    val descriptionRes: Int,
    val isThemeAttr: Boolean,
    val endOfTrialReason: KeyActionsContract.EndOfTrialReason,
)
