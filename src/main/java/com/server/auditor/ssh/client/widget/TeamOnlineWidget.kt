package com.server.auditor.ssh.client.widget

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage

/**
 * The team's online members as avatars. A member's avatar colour is picked from one palette by
 * user id, the same on every screen.
 */
class TeamOnlineWidget private constructor() {

    companion object {
        private val palette = listOf(
            0xFF5C6BC0.toInt(),
            0xFF26A69A.toInt(),
            0xFFEF5350.toInt(),
            0xFFFFA726.toInt(),
            0xFF8D6E63.toInt(),
            0xFF42A5F5.toInt(),
            0xFFAB47BC.toInt(),
        )

        /** The avatar colours, as ARGB values. */
        @JvmStatic
        fun getColors(): List<Int> = palette

        /** The avatar backgrounds as colour resources, in the palette's order. */
        @JvmStatic
        fun avatarColors(): IntArray = intArrayOf(
            R.color.avatar_color_0, R.color.avatar_color_1, R.color.avatar_color_2, R.color.avatar_color_3,
            R.color.avatar_color_4, R.color.avatar_color_5, R.color.avatar_color_6,
        )

        /** The ids of the teams the signed-in user belongs to (none, or the one stored). */
        @JvmStatic
        fun getTeamIds(): List<String> =
            listOfNotNull(AppStorage.getInstance().sharedPreferences().getString("key_team_id", null))
    }
}
