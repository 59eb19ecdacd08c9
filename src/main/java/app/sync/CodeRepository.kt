/*
 * Requests a verification code through an authenticated client and maps the reply to a sealed
 * result. Success needs both a 2xx code and a body. Other replies go through ErrorMapper, and the
 * kind of error it returns picks the result. Only IOException is caught, and the network call runs
 * on the I/O dispatcher.
 */
package app.sync

import com.server.auditor.ssh.client.models.BadRequestError
import com.server.auditor.ssh.client.models.ErrorMapper
import com.server.auditor.ssh.client.models.PlainTextErrorBody
import com.server.auditor.ssh.client.synchronization.api.models.CodeRequestResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the server to send the signed-in user a new verification code by email.
 */
class CodeRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * Wraps the server's error text so it cannot be mixed up with the retry text, which is carried
     * as a plain String.
     */
    @JvmInline
    value class ErrorMessage(val value: String)

    sealed class CodeRequestResult {
        data class CodeSentResult(val value: CodeRequestResponse) : CodeRequestResult()
        /** Throttled: the server's message says in how many seconds a code can be asked for again. */
        data class RetryMessageResult(val value: String) : CodeRequestResult()
        data object NetworkErrorResult : CodeRequestResult()
        data class MessageErrorResult(val value: ErrorMessage) : CodeRequestResult()
        data class UnexpectedErrorResult(val value: Exception) : CodeRequestResult()
    }

    suspend fun requestCode(): CodeRequestResult {
        val api = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return CodeRequestResult.UnexpectedErrorResult(IllegalStateException("Not signed in"))
        return try {
            val response = withContext(ioDispatcher) { api.requestCode() }
            val body = response.body()
            if (response.isSuccessful && body != null) {
                CodeRequestResult.CodeSentResult(body)
            } else {
                // A plain-text error body becomes the retry message, empty if it has none. A bad
                // request that has an errorMessage becomes that message. Any other error, or a bad
                // request without a message, is reported by its HTTP code.
                when (val error = ErrorMapper.map(response)) {
                    is PlainTextErrorBody -> CodeRequestResult.RetryMessageResult(error.message().orEmpty())
                    is BadRequestError -> error.response?.errorMessage
                        ?.let { CodeRequestResult.MessageErrorResult(ErrorMessage(it)) }
                        ?: CodeRequestResult.UnexpectedErrorResult(IllegalStateException("HTTP ${error.code}"))
                    else -> CodeRequestResult.UnexpectedErrorResult(IllegalStateException("HTTP ${error.code}"))
                }
            }
        } catch (e: IOException) {
            // Only I/O failures map to NetworkErrorResult; any other exception thrown in the try
            // is not caught here.
            CodeRequestResult.NetworkErrorResult
        }
    }
}
