package com.server.auditor.ssh.client.widget

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R

/**
 * The drawer header for a personal plan: avatar, user name, one plan badge (Pro, Starter, Pro
 * Trial or Free), the plan label, the notification text and a bell.
 */
class PremiumMenuHeader(context: Context) : LinearLayout(context) {

    private val avatar = ImageView(context)
    private val avatarPlaceholder = TextView(context)
    private val username = TextView(context)
    private val pro = badge(R.string.premium_header_pro)
    private val starter = badge(R.string.premium_header_starter)
    private val trial = badge(R.string.premium_header_trial)
    private val free = badge(R.string.premium_header_free)
    private val planLabel = TextView(context)
    private val notificationText = TextView(context)
    private val bell = ImageView(context)

    init {
        orientation = VERTICAL
        listOf(avatar, avatarPlaceholder, username, pro, starter, trial, free, planLabel, notificationText, bell)
            .forEach { addView(it) }
        avatarPlaceholder.visibility = View.GONE
    }

    private fun badge(textRes: Int) = TextView(context).apply { setText(textRes) }

    fun setOnBellClickListener(listener: OnClickListener) = bell.setOnClickListener(listener)

    fun showBell() {
        bell.visibility = View.VISIBLE
    }

    fun hideBell() {
        bell.visibility = View.GONE
    }

    fun setNotificationText(text: String) {
        notificationText.text = text
    }

    fun setUsername(name: String) {
        username.text = name
    }

    fun setAvatar(uri: Uri) {
        avatar.setImageURI(uri)
        avatar.visibility = View.VISIBLE
        avatarPlaceholder.visibility = View.GONE
    }

    /** A letter on one of TeamOnlineWidget's colours, in place of the avatar picture. */
    fun setAvatarPlaceholder(colorIndex: Int, symbol: String) {
        avatarPlaceholder.text = symbol
        avatarPlaceholder.setBackgroundColor(TeamOnlineWidget.getColors()[colorIndex])
        avatarPlaceholder.visibility = View.VISIBLE
        avatar.visibility = View.GONE
    }

    fun setProVisible(visible: Boolean) = show(pro, visible)

    fun setStarterVisible(visible: Boolean) = show(starter, visible)

    fun setTrialVisible(visible: Boolean) = show(trial, visible)

    fun setFreeVisible(visible: Boolean) = show(free, visible)

    fun setPlanLabelVisible(visible: Boolean) = show(planLabel, visible)

    private fun show(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
