package com.server.auditor.ssh.client.widget

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The drawer header for a team member: avatar, user name, team name, the notification text and a
 * bell.
 */
class TeamMenuHeader(context: Context) : LinearLayout(context) {

    private val avatar = ImageView(context)
    private val avatarPlaceholder = TextView(context)
    private val username = TextView(context)
    private val teamName = TextView(context)
    private val notificationText = TextView(context)
    private val bell = ImageView(context)

    init {
        orientation = VERTICAL
        listOf(avatar, avatarPlaceholder, username, teamName, notificationText, bell).forEach { addView(it) }
        avatarPlaceholder.visibility = View.GONE
    }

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

    fun setTeamName(name: String) {
        teamName.text = name
    }

    fun setAvatar(uri: Uri) {
        avatar.setImageURI(uri)
        avatar.visibility = View.VISIBLE
        avatarPlaceholder.visibility = View.GONE
    }

    fun setAvatarPlaceholder(colorIndex: Int, symbol: String) {
        avatarPlaceholder.text = symbol
        avatarPlaceholder.setBackgroundColor(TeamOnlineWidget.getColors()[colorIndex])
        avatarPlaceholder.visibility = View.VISIBLE
        avatar.visibility = View.GONE
    }
}
