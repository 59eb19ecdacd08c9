package com.server.auditor.ssh.client.models

/** A row of the team screen: the owner, a member or editor, or the entry of the online status. */
sealed class TeamUser {
    abstract val name: String?

    data class Owner(val id: Long, val email: String, override val name: String?, val avatarUrl: String?) : TeamUser()

    data class Member(
        val id: Long, val email: String, override val name: String?, val avatarUrl: String?, val isOnline: Boolean,
    ) : TeamUser()

    data class Editor(
        val id: Long, val email: String, override val name: String?, val avatarUrl: String?, val isOnline: Boolean,
    ) : TeamUser()

    data object Online : TeamUser() {
        override val name: String? = null
    }
}
