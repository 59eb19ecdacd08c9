/*
 * Sets the end-of-trial screen's trial text to the remaining free trial time in its largest
 * nonzero unit, or to the expired title otherwise.
 */
package com.server.auditor.ssh.client.fragments.trials

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.models.daysLeft
import com.server.auditor.ssh.client.models.hoursLeft
import com.server.auditor.ssh.client.models.minutesLeft

internal fun TrialTextUpdate(subscriptionPeriod: SubscriptionPeriod?, endOfTrial: EndOfTrialScreen) {
    val days = subscriptionPeriod?.daysLeft() ?: 0
    val hours = subscriptionPeriod?.hoursLeft() ?: 0
    val minutes = subscriptionPeriod?.minutesLeft() ?: 0

    // Days take priority over hours and minutes, so 2 days and 3 hours shows only the two-day
    // string, while a null period shows the expired title.
    val text = when {
        days > 0 -> endOfTrial.getString(R.string.you_have_n_days_left_on_your_free_trial, days)
        hours > 0 -> endOfTrial.getString(R.string.you_have_n_hours_left_on_your_free_trial, hours)
        minutes > 0 -> endOfTrial.getString(R.string.you_have_n_minutes_left_on_your_free_trial, minutes)
        else -> endOfTrial.getString(R.string.your_free_trial_has_expired_title)
    }

    endOfTrial.binding.trialText.text = text
}
