/*
 * Fetches the team members' public keys through an authenticated REST client and reduces every
 * outcome to a PublicKeysResult. The blocking execute call runs on the injected networkDispatcher,
 * so the caller's coroutine context is not blocked. A result is Success only when the response is
 * successful and carries a body; any other response is Failed.
 */
package soldezo

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class TeamPublicKeyRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class PublicKeysResult {
        data class Error(val e: Exception) : PublicKeysResult()
        data object Failed : PublicKeysResult()
        data object NetworkError : PublicKeysResult()
        data class Success(val teamMemberPublicKey: TeamMemberPublicKeyCollection) : PublicKeysResult()
    }

    suspend fun fetchTeamMemberPublicKeys(limit: Int): PublicKeysResult {
        // When no authenticated client can be created, the method returns Failed and sends no
        // request.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return PublicKeysResult.Failed

        return try {
            val publicKeysResponse = withContext(networkDispatcher) {
                restApiClient.requestTeamMemberPublicKeyCollection(limit).execute()
            }
            val body = publicKeysResponse.body()
            if (publicKeysResponse.isSuccessful && body != null) {
                PublicKeysResult.Success(body)
            } else {
                PublicKeysResult.Failed
            }
        } catch (e: IOException) {
            // This catch comes before the general Exception one because IOException is a subclass
            // and would otherwise be reported as Error.
            PublicKeysResult.NetworkError
        } catch (e: Exception) {
            PublicKeysResult.Error(e)
        }
    }

}
