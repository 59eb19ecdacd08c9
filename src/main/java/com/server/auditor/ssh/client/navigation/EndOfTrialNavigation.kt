/*
 * Decides from the expired-subscription type whether to open the end-of-trial screen and with
 * which reason, returning true when a launch was requested. For the four individual expired types,
 * the key-value store's isShown flag suppresses the screen, while team-owner trial types open it
 * regardless. Launching goes through an activity extension that runs in the lifecycle scope and
 * checks the activity state only when that coroutine runs.
 */
package com.server.auditor.ssh.client.navigation

import app.sync2.AnalyticsEvents
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType
import com.server.auditor.ssh.client.navigation.EndOfTrialActivity.EndOfTrialReason
import app.trialpromo.KeyValueStore
import kotlinx.coroutines.launch
import utils.wrap

fun showEndOfTrialIfExpired(
    activity: FragmentActivity,
    expiredSubscriptionScreenType: ExpiredSubscriptionScreenType,
    trialPromoShowedInteractor: KeyValueStore,
): Boolean {
    with(activity) {
        return when (expiredSubscriptionScreenType) {
            ExpiredSubscriptionScreenType.ExpiredGitHubStudent,
            ExpiredSubscriptionScreenType.ExpiredGitHubTeacher,
            ExpiredSubscriptionScreenType.ExpiredProTrial,
            ExpiredSubscriptionScreenType.ExpiredProPaid -> {
                // Example: ExpiredProTrial with isShown() false launches with the Trial reason and
                // yields true; once the store reports shown, nothing launches and the result is
                // false.
                if (!trialPromoShowedInteractor.isShown()) {
                    launchEndOfTrialScreen(EndOfTrialReason.Trial)
                    true
                } else {
                    false
                }
            }

            is ExpiredSubscriptionScreenType.ExpiredTrialTeamOwner,
            is ExpiredSubscriptionScreenType.ExpiredProPaidAndTrialTeamOwner -> {
                // Both trial-owner variants launch unconditionally, ignoring the store flag.
                launchEndOfTrialScreen(EndOfTrialReason.Trial)
                true
            }

            ExpiredSubscriptionScreenType.ExpiredTeamMember -> {
                launchEndOfTrialScreen(EndOfTrialReason.TeamMember)
                true
            }

            ExpiredSubscriptionScreenType.ExpiredTeamOwner -> {
                launchEndOfTrialScreen(EndOfTrialReason.TeamOwner)
                true
            }

            // An undefined type opens nothing, so the caller gets false.
            ExpiredSubscriptionScreenType.UndefinedType -> {
                false
            }

            ExpiredSubscriptionScreenType.TeamTrialOwnerAwaitingDowngrade -> {
                launchEndOfTrialScreen(EndOfTrialReason.AwaitingDowngrade)
                true
            }
        }.wrap()
    }
}

private fun FragmentActivity.launchEndOfTrialScreen(reason: EndOfTrialReason) {
    // The launch is asynchronous, so a screen can be skipped by the state check even though the
    // caller already received true.
    lifecycleScope.launch {
        // Navigate only while the activity is at least started.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            EndOfTrialActivity.start(
                context = this@launchEndOfTrialScreen,
                reason = reason,
                requestReason = AnalyticsEvents.EndOfTrialSource.TRIAL_EXPIRED,
            )
    }
}
