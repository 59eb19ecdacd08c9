package app.avatar

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Downloads a user's avatar image from the sync server. */
class DownloadUserAvatarApiRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class Result {
        class Success(val bytes: ByteArray) : Result()
        data class Failure(val code: Int) : Result()
        data object NetworkError : Result()
    }

    /** Failure when the server has no such avatar (or refuses); NetworkError when it can't be reached. */
    suspend fun download(avatarId: Int): Result {
        val api = restApiClientFactory.createAuthenticatedRestApiClient() ?: return Result.Failure(0)
        return try {
            withContext(networkDispatcher) {
                val response = api.downloadUserAvatar(avatarId)
                val body = response.body()
                if (response.isSuccessful && body != null) Result.Success(body.use { it.bytes() }) else Result.Failure(response.code())
            }
        } catch (e: IOException) {
            Result.NetworkError
        }
    }
}
