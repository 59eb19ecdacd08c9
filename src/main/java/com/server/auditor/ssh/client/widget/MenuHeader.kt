package com.server.auditor.ssh.client.widget

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * What the drawer headers share: avatar (or a letter in its place), user name, the notification
 * text and a bell. A header's own rows (addRows) stand between the name and the notification text.
 */
abstract class MenuHeader(context: Context) : LinearLayout(context) {

    private val avatar = ImageView(context)
    private val avatarPlaceholder = TextView(context)
    private val username = TextView(context)
    private val notificationText = TextView(context)
    private val bell = ImageView(context)

    init {
        orientation = VERTICAL
        listOf(avatar, avatarPlaceholder, username, notificationText, bell).forEach { addView(it) }
        avatarPlaceholder.visibility = View.GONE
    }

    protected fun addRows(vararg rows: View) = rows.forEachIndexed { i, row -> addView(row, 3 + i) }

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
}
