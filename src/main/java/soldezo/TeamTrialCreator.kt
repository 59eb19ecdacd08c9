/*
 * Creates a team trial for a name and a list of invitee emails, and maps every outcome onto
 * CreateTeamResult. Building the request and posting it both run on the network dispatcher. HTTP
 * failures become Failed, I/O exceptions become NetworkError and any other exception is wrapped in
 * Error.
 */
package soldezo

import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class TeamTrialCreator(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    sealed class CreateTeamResult {
        data class Success(val createTeamResponse: CreateATeamResponse) : CreateTeamResult()

        data class Failed(val error: String) : CreateTeamResult()

        data class Error(private val exception: Exception) : CreateTeamResult()

        data object NetworkError : CreateTeamResult()
    }

    suspend fun createTeamTrial(
        name: String,
        emails: List<String>
    ): CreateTeamResult {
        // Without an authenticated client no request is sent, and the result is Failed with an
        // empty message.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return CreateTeamResult.Failed("")
        return try {
            val result = withContext(networkDispatcher) {
                val invitations = emails.map { TeamMemberInvite(it) }
                val createTeamTrialRequest = CreateTeamTrialRequest(
                    name,
                    invitations
                )
                restApiClient.postCreateTeamForTrial(createTeamTrialRequest)
            }
            // A non-success status or an empty body both give Failed(""), so no server error text
            // reaches the caller.
            if (result.isSuccessful) result.body()?.let { body ->
                CreateTeamResult.Success(body)
            } ?: CreateTeamResult.Failed("")
            else CreateTeamResult.Failed("")
        } catch (e: IOException) {
            // IOException is caught before the general Exception so that connectivity problems are
            // reported as NetworkError rather than Error.
            CreateTeamResult.NetworkError
        } catch (e: Exception) {
            CreateTeamResult.Error(e)
        }
    }
}
