/*
 * Asks the server to send the backup-and-sync promo email through an authenticated REST client and
 * turns the outcome into a SendResult. sendPromoEmail builds the client and runs the request on
 * the IO dispatcher taken from ServiceLocator. When the status is not successful, it passes the
 * ErrorMapper classification to toErrorResult, which pulls out a server message or a retry delay
 * where one exists. Exceptions become NetworkError for IOException and Error for anything else.
 */
package app.sync2

import com.server.auditor.ssh.client.models.ApiErrorBase
import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.EmptyErrorBody
import com.server.auditor.ssh.client.models.ErrorBodyResponse
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.FreeSubscription
import com.server.auditor.ssh.client.models.PaidSubscription
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import java.io.IOException
import kotlinx.coroutines.withContext

class PromoEmailSender(private val restApiClientFactory: SyncRestApiClientFactory) {
    /**
     * Failed carries a message supplied by the server, and ThrottlingError carries the retry delay
     * in seconds.
     */
    sealed class SendResult {
        data class Failed(val message: String) : SendResult()
        data class ThrottlingError(val seconds: Int) : SendResult()
        data class Error(val exception: Exception) : SendResult()
        data object Success : SendResult()
        data object UnknownError : SendResult()
        data object NetworkError : SendResult()
    }

    suspend fun sendPromoEmail(): SendResult {
        // If no authenticated client can be built, the request is never sent and UnknownError is
        // returned.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return SendResult.UnknownError

        return try {
            val response = withContext(ServiceLocator.instance.getIoDispatcher()) { sri.sendBackUpAndSyncPromoEmail() }
            // Success depends only on the HTTP status, and the response body is not read.
            if (response.isSuccessful) SendResult.Success
            else toErrorResult(ErrorMapper.map(response))
        } catch (e: IOException) {
            // IOException is caught before the general Exception clause, so transport failures
            // report NetworkError rather than Error.
            SendResult.NetworkError
        } catch (exception: Exception) {
            return SendResult.Error(exception)
        }
    }

    /**
     * Reading the error body can throw IOException, and the enclosing try in sendPromoEmail
     * catches it as NetworkError.
     */
    @Throws(IOException::class)
    private fun toErrorResult(e: ApiErrorBase): SendResult = when (e) {
        is BadRequestError -> {
            val message = e.response?.errorMessage
            if (message != null) SendResult.Failed(message) else SendResult.UnknownError
        }
        is PlainTextErrorBody -> {
            // A throttling response without a retry delay falls back to UnknownError.
            val seconds = e.retryAfterSeconds()
            if (seconds != null) SendResult.ThrottlingError(seconds) else SendResult.UnknownError
        }
        is ErrorBodyResponse -> {
            // A null body is read as empty text, and a body that fails to decode as
            // CommonApiErrorResponse throws IllegalArgumentException, which becomes null so the
            // result falls back to UnknownError.
            val errorDto = try {
                val json = ServiceLocator.instance.getJson()
                val bodyString = e.errorBody()?.string().orEmpty()
                json.decodeFromString<CommonApiErrorResponse>(bodyString)
            } catch (e: IllegalArgumentException) {
                null
            }
            val message = errorDto?.errorMessage
            if (message != null) SendResult.Failed(message) else SendResult.UnknownError
        }
        is PaidSubscription,
        is FreeSubscription,
        is EmptyErrorBody -> SendResult.UnknownError
    }
}
