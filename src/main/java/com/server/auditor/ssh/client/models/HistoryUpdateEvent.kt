package com.server.auditor.ssh.client.models

/**
 * A row of the team members list: the invite button, the owner, a member, or an invitation not
 * yet accepted. avatarSeed picks the avatar colour when there is no avatar.
 */
sealed class HistoryUpdateEvent {

    data object Button : HistoryUpdateEvent()

    data class Owner(
        val name: String, val avatarUri: String?, val avatarSeed: Long, val isHighlighted: Boolean,
    ) : HistoryUpdateEvent()

    data class Member(
        val name: String, val avatarUri: String?, val avatarSeed: Long, val isHighlighted: Boolean,
        val invitationStatus: InvitationStatus?,
    ) : HistoryUpdateEvent()

    data class PendingInvitation(
        val name: String, val avatarUri: String?, val avatarSeed: Long, val isHighlighted: Boolean,
        val invitationStatus: InvitationStatus?,
    ) : HistoryUpdateEvent()
}
