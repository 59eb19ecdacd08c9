package com.server.auditor.ssh.client.widget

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
    }
}
