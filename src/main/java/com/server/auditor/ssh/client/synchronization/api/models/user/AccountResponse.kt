package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "account" part of the sync API's bulk account answer: the plan and user type the app keeps
 * (AccountSettingsStore) with the user's full name, the server time, the end-of-plan screen to show and the features the
 * plan authorizes.
 */
@Serializable
data class AccountResponse(
    @SerialName("user_type") val userType: String? = null,
    @SerialName("plan_type") val planType: String? = null,
    @SerialName("now") val now: String? = null,
    @SerialName("expired_screen_type") val expiredScreenType: String? = null,
    @SerialName("current_period") val currentPeriod: AccountCurrentPeriod? = null,
    @SerialName("authorized_features") val authorizedFeatures: AccountAuthorizedFeatures? = null,
    @SerialName("full_name") val fullName: String? = null,
)

@Serializable
data class AccountCurrentPeriod(
    @SerialName("from") val from: String? = null,
    @SerialName("until") val until: String? = null,
)

@Serializable
data class AccountAuthorizedFeatures(
    @SerialName("show_create_team_promotions") val showCreateTeamPromotions: Boolean? = null,
    @SerialName("is_eligible_for_trial_extend") val isEligibleForTrialExtend: Boolean? = null,
)
