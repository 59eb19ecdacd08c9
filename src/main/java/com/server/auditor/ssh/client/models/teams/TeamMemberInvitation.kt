package com.server.auditor.ssh.client.models.teams

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One person to invite to the team: the address and the role they get ("member", "editor"). */
@Parcelize
data class TeamMemberInvitation(
    val email: String,
    val role: String,
) : Parcelable
