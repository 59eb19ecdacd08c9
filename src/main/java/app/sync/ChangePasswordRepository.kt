/*
 * Sends a password-change request through an authenticated sync API client on the supplied network
 * dispatcher and turns the HTTP outcome into a sealed result. A successful response with a body
 * becomes Success. Any other response goes through ErrorMapper: a plain-text error carrying a
 * retry delay becomes ThrottlingError, and any other mapped error becomes Failed with its code and
 * body text.
 */
package app.sync

import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.ChangePasswordResponse
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ChangePasswordRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    sealed class ChangePasswordResult {
        data class Success(val result: ChangePasswordResponse) : ChangePasswordResult()
        data class ThrottlingError(val seconds: Int) : ChangePasswordResult()
        data class Failed(val responseCode: Int, val errorBody: String?) : ChangePasswordResult()
        data object UnexpectedError : ChangePasswordResult() {
            override fun toString() = "UnexpectedError"
        }
    }

    suspend fun changePassword(model: ChangePasswordModel): ChangePasswordResult {
        // Without an authenticated client the method returns UnexpectedError and makes no network
        // call.
        val api = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return ChangePasswordResult.UnexpectedError

        val response = withContext(networkDispatcher) {
            api.postUserChangePassword(model)
        }

        val result = response.body()
        // A successful status with a null body is not treated as Success; it takes the error path.
        return if (response.isSuccessful && result != null) {
            ChangePasswordResult.Success(result)
        } else {
            val error = ErrorMapper.map(response)
            if (error is PlainTextErrorBody) {
                // A plain-text error with no retry delay becomes UnexpectedError rather than
                // Failed.
                error.retryAfterSeconds()?.let { retryAfterSeconds ->
                    ChangePasswordResult.ThrottlingError(retryAfterSeconds)
                } ?: ChangePasswordResult.UnexpectedError
            } else {
                ChangePasswordResult.Failed(
                    responseCode = error.code,
                    errorBody = error.errorBody()?.string()
                )
            }
        }
    }
}
