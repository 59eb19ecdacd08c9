package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The end of a team (trial): the plan the owner goes on with. */
@Serializable
data class DeactivateTeamRequestBody(
    @SerialName("target_plan") val targetPlan: String,
)

/** The server's answer to a team deactivation: the account as it is afterwards. */
@Serializable
data class DeactivateTeamResponse(
    @SerialName("bulk_account") val bulkAccount: BulkAccountResponse? = null,
)
