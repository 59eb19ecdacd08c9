/*
 * Writes the remaining free team trial time into the end-of-trial screen's trial text, choosing
 * days, then hours, then minutes, and falling back to the expired title when all of them are zero.
 */
package com.server.auditor.ssh.client.fragments.trials

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.models.daysLeft
import com.server.auditor.ssh.client.models.hoursLeft
import com.server.auditor.ssh.client.models.minutesLeft

internal fun TeamTrialTextUpdate(subscriptionPeriod: SubscriptionPeriod?, endOfTrial: EndOfTrialScreen) {
    // A missing period yields zero in every unit, so the expired title is shown.
    val days = subscriptionPeriod?.daysLeft() ?: 0
    val hours = subscriptionPeriod?.hoursLeft() ?: 0
    val minutes = subscriptionPeriod?.minutesLeft() ?: 0
    // For example, 0 days, 0 hours and 12 minutes selects the minutes string filled with 12.
    val text = when {
        days > 0 -> endOfTrial.getString(R.string.you_have_n_days_left_on_your_free_team_trial, days)
        hours > 0 -> endOfTrial.getString(
            R.string.you_have_n_hours_left_on_your_free_team_trial,
            hours
        )
        minutes > 0 -> endOfTrial.getString(
            R.string.you_have_n_minutes_left_on_your_free_team_trial,
            minutes
        )
        else -> endOfTrial.getString(R.string.your_free_trial_has_expired_title)
    }

    endOfTrial.binding.trialText.text = text
}
