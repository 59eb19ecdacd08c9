package com.server.auditor.ssh.client.widget

import android.content.Context
import android.widget.TextView

/**
 * The drawer header for a team member: avatar, user name, team name, the notification text and a
 * bell.
 */
class TeamMenuHeader(context: Context) : MenuHeader(context) {

    private val teamName = TextView(context)

    init {
        addRows(teamName)
    }

    fun setTeamName(name: String) {
        teamName.text = name
    }
}
