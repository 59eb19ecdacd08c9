package soldezo

import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import invite.InviteRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Sends invites through the sync API.
 *
 * @property restApiClientFactory The factory for creating authenticated REST API clients
 * @property networkDispatcher Dispatcher used for running network operations
 */
class InviteSender(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Represents the outcome of sending a team member invite.
     */
    sealed class InviteTeamMemberOutcome {
        /**
         * Indicates the invite was sent successfully.
         */
        data object Success : InviteTeamMemberOutcome()

        /**
         * Indicates the invite request failed with an error response.
         *
         * @property error The error message from the server (empty if unknown)
         */
        data class Failed(val error: String) : InviteTeamMemberOutcome()

        /**
         * Represents a network connectivity error during the send process.
         */
        data object NetworkError : InviteTeamMemberOutcome()

        /**
         * Represents an unexpected error during the send process.
         *
         * @property exception The exception that occurred
         */
        data class Error(val exception: Exception) : InviteTeamMemberOutcome()
    }

    /**
     * Sends an invite to the sync API.
     *
     * @param email Email address of the person to invite
     * @param role Role to assign
     * @return An [InviteTeamMemberOutcome] representing the result
     */
    suspend fun sendInvite(
        email: String,
        role: String
    ): InviteTeamMemberOutcome {
        // A missing authenticated client is reported as Failed with an empty message, the same
        // shape as an unknown server error.
        val syncRestInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return InviteTeamMemberOutcome.Failed(error = "")

        // IOException is matched before Exception so connectivity failures map to NetworkError
        // rather than Error.
        return try {
            val response = withContext(networkDispatcher) {
                syncRestInterface.sendInvite(
                    InviteRequest(email, role)
                )
            }
            // Any successful status counts as Success; the response body is never read.
            if (response.isSuccessful) {
                InviteTeamMemberOutcome.Success
            } else {
                mapError(ErrorMapper.map(response))
            }
        } catch (e: IOException) {
            InviteTeamMemberOutcome.NetworkError
        } catch (e: Exception) {
            InviteTeamMemberOutcome.Error(exception = e)
        }
    }

    private fun mapError(e: ApiErrorBase): InviteTeamMemberOutcome {
        return when (e) {
            is BadRequestError -> InviteTeamMemberOutcome.Failed(error = e.errorBody()?.string().orEmpty())
            is PlainTextErrorBody -> InviteTeamMemberOutcome.Failed(error = e.message() ?: e.errorBody()?.string().orEmpty())
            is EmptyErrorBody,
            is FreeSubscription,
            is PaidSubscription,
            is ErrorBodyResponse -> InviteTeamMemberOutcome.Failed(error = "")
        }
    }
}
