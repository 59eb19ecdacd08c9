package com.server.auditor.ssh.client.models

/** The state of a team member's invitation; a member who accepted has none. */
enum class InvitationStatus {
    PENDING,
}
