/*
 * Builds the authenticated client on the caller's context and sends the four fields as one
 * AnswerRequest on the I/O dispatcher from ServiceLocator. The answer is turned into an
 * AnswerResult. Only IOException is caught; any other exception from the call reaches the caller.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import app.di.ServiceLocator
import java.io.IOException
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Asks the sync server's AI assistant a question about a terminal context. */
class AiAssistantRepository(private val restApiClientFactory: SyncRestApiClientFactory) {

    sealed class AnswerResult {
        data class Success(val answer: String) : AnswerResult()
        data class Failure(val error: String) : AnswerResult()
    }

    @Serializable
    data class AnswerRequest(
        @SerialName("question") val question: String,
        @SerialName("context") val context: String,
        @SerialName("language") val language: String,
        @SerialName("mode") val mode: String,
    )

    @Serializable
    data class AnswerResponse(@SerialName("answer") val answer: String)

    suspend fun getAnswer(question: String, context: String, language: String, mode: String): AnswerResult {
        /**
         * With no authenticated client, no request is made and the failure text is fixed.
         */
        val api = restApiClientFactory.createAuthenticatedRestApiClient() ?: return AnswerResult.Failure("Not signed in")
        return try {
            val response = withContext(ServiceLocator.instance.getIoDispatcher()) {
                api.requestAiAssistantAnswer(AnswerRequest(question, context, language, mode))
            }
            val body = response.body()
            // A 2xx answer without a body also becomes Failure. Its text is the error body, or
            // "Error 503" for a 503 whose error body is empty or absent.
            if (response.isSuccessful && body != null) AnswerResult.Success(body.answer)
            else AnswerResult.Failure(response.errorBody()?.string().orEmpty().ifEmpty { "Error ${response.code()}" })
        } catch (e: IOException) {
            // An IOException without a message gives the text "Network error".
            AnswerResult.Failure(e.message ?: "Network error")
        }
    }
}
