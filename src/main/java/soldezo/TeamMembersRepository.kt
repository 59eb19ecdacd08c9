/*
 * Fetches the team's members through an authenticated REST client, publishes them on a LiveData as
 * Member rows and reports each call as a sealed Result. On a successful response with a body,
 * fetchTeamMembers posts the mapped list before returning Success. Every other outcome becomes
 * Failed, NetworkError or Error, and teamMembers keeps its previous value. clear posts an empty
 * list.
 */
package soldezo

import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import androidx.lifecycle.MutableLiveData
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListTeamMembersResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.TeamMemberRole
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineDispatcher
import java.io.IOException

class TeamMembersRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {
    sealed class Result {
        data class Success(val inviteResponse: ListTeamMembersResponse) : Result()
        data class Failed(val error: String) : Result()
        data class Error(val exception: Exception) : Result()
        data object NetworkError: Result()
    }

    /** A member as the team screen shows it. */
    data class Member(
        val id: Long, val email: String, val name: String?, val avatarUrl: String?, val role: TeamMemberRole, val isOnline: Boolean,
    )

    /** The members of the last page fetched. */
    val teamMembers = MutableLiveData<List<Member>>()

    /** Forgets the members fetched for the signed-in account. */
    fun clear() {
        /**
         * postValue may be called from any thread, and observers get the value later on the main
         * thread. If several values are posted before then, only the last one is delivered.
         */
        teamMembers.postValue(emptyList())
    }

    suspend fun fetchTeamMembers(): Result {
        // Without an authenticated client the call fails with an empty message and teamMembers is
        // left unchanged.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.Failed("")
        try {
            val response = withContext(networkDispatcher) {
                sri.listTeamMembers(0, 100)
            }
            val responseBody = response.body()
            if (response.isSuccessful && responseBody != null) {
                teamMembers.postValue(responseBody.objects.map {
                    // Each role is converted with TeamMemberRole.of, and the other fields are
                    // copied as the response gives them.
                    Member(it.id, it.email, it.name, it.avatarUrl, TeamMemberRole.of(it.role), it.isOnline)
                })
                return Result.Success(responseBody)
            }

            val mappedError = ErrorMapper.map(response)
            return mapErrorResponse(mappedError)
        } catch (_: IOException) {
            // This clause comes before the general Exception clause, so network failures give
            // NetworkError rather than Error.
            return Result.NetworkError
        } catch (e: Exception) {
            return Result.Error(e)
        }
    }

    /**
     * Unlike the pending-invites mapping, a BadRequestError here returns its raw body text rather
     * than its parsed message.
     */
    private fun mapErrorResponse(error: ApiErrorBase) = when (error) {
        is FreeSubscription, is ErrorBodyResponse -> {
            // A body that is not a valid API error JSON yields an empty message
            val errResponse = try {
                // kotlinx.serialization's SerializationException extends IllegalArgumentException,
                // so malformed JSON is caught below.
                ServiceLocator.json.decodeFromString<CommonApiErrorResponse>(error.errorBody()?.string() ?: "")
            } catch (_: IllegalArgumentException) {
                null
            }
            Result.Failed(errResponse?.errorMessage ?: "")
        }
        is BadRequestError, is PaidSubscription, is PlainTextErrorBody, is EmptyErrorBody -> {
            Result.Failed(error.errorBody()?.string() ?: "")
        }
    }

    companion object
}
