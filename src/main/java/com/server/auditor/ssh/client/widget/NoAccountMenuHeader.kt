package com.server.auditor.ssh.client.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R

/**
 * The drawer header for a user without an account: a backup-and-sync title that shows the latest
 * notification text while signed in, and a bell.
 */
class NoAccountMenuHeader(context: Context) : LinearLayout(context) {

    private val title = TextView(context)
    private val bell = ImageView(context)

    init {
        orientation = HORIZONTAL
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(bell)
        setDefaultTitle()
    }

    fun setOnBellClickListener(listener: OnClickListener) {
        bell.setOnClickListener(listener)
    }

    fun showBell() {
        bell.visibility = View.VISIBLE
    }

    fun hideBell() {
        bell.visibility = View.GONE
    }

    fun setDefaultTitle() {
        title.setText(R.string.no_account_header_title)
    }

    /** An empty text keeps the current title. */
    fun setNotificationText(text: String) {
        if (text.isNotEmpty()) {
            title.text = text
        }
    }
}
