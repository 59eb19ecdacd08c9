package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Whether the user's linked GitHub account is a verified student. */
@Serializable
data class GitHubStudentCheckResponse(
    @SerialName("is_student") val isStudent: Boolean,
)
