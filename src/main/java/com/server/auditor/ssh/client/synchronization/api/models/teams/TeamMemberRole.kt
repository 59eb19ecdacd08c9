package com.server.auditor.ssh.client.synchronization.api.models.teams

/** A team member's role as the sync API names it ("owner", "member", "editor"). */
enum class TeamMemberRole {
    OWNER,
    MEMBER,
    EDITOR;

    companion object {
        /** An unknown role counts as a plain member. */
        fun of(role: String): TeamMemberRole = entries.firstOrNull { it.name.equals(role, ignoreCase = true) } ?: MEMBER
    }
}
