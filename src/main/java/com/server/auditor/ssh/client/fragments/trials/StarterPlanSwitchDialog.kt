/*
 * Shows a dialog saying that the switch to the starter plan is possible after the trial ends,
 * titled with the largest nonzero unit of remaining trial time.
 */
package com.server.auditor.ssh.client.fragments.trials

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.SubscriptionPeriod
import com.server.auditor.ssh.client.models.daysLeft
import com.server.auditor.ssh.client.models.hoursLeft
import com.server.auditor.ssh.client.models.minutesLeft

internal fun StarterPlanSwitchDialog(subscriptionPeriod: SubscriptionPeriod?, endOfTrial: EndOfTrialScreen) {
    // A null period counts as zero in every unit, so its title falls through to the generic switch
    // text.
    val days = subscriptionPeriod?.daysLeft() ?: 0
    val hours = subscriptionPeriod?.hoursLeft() ?: 0
    val minutes = subscriptionPeriod?.minutesLeft() ?: 0
    // Units are checked from largest to smallest, so 0 days, 5 hours and 30 minutes gives the
    // hours title with 5.
    val text = when {
        days > 0 -> endOfTrial.getString(R.string.you_still_have_n_days_left, days)
        hours > 0 -> endOfTrial.getString(R.string.you_still_have_n_hours_left, hours)
        minutes > 0 -> endOfTrial.getString(R.string.you_still_have_n_minutes_left, minutes)
        else -> endOfTrial.getString(R.string.switch_to_starter_plan)
    }
    com.google.android.material.dialog.MaterialAlertDialogBuilder(endOfTrial.requireActivity())
        .setTitle(text)
        .setMessage(R.string.you_will_be_able_to_switch_to_the_starter_plan_after_the_trial_ends)
        .setPositiveButton(R.string.back_to_plans, null)
        .show()
}
