package com.server.auditor.ssh.client.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R

/**
 * The drawer header for a personal plan: avatar, user name, one plan badge (Pro, Starter, Pro
 * Trial or Free), the plan label, the notification text and a bell.
 */
class PremiumMenuHeader(context: Context) : MenuHeader(context) {

    private val pro = badge(R.string.premium_header_pro)
    private val starter = badge(R.string.premium_header_starter)
    private val trial = badge(R.string.premium_header_trial)
    private val free = badge(R.string.premium_header_free)
    private val planLabel = TextView(context)

    init {
        addRows(pro, starter, trial, free, planLabel)
    }

    private fun badge(textRes: Int) = TextView(context).apply { setText(textRes) }

    fun setProVisible(visible: Boolean) = show(pro, visible)

    fun setStarterVisible(visible: Boolean) = show(starter, visible)

    fun setTrialVisible(visible: Boolean) = show(trial, visible)

    fun setFreeVisible(visible: Boolean) = show(free, visible)

    fun setPlanLabelVisible(visible: Boolean) = show(planLabel, visible)

    private fun show(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
