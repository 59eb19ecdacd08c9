/*
 * Asks the server for a team trial extension and turns the answer into a TrialExtensionResult.
 * requestTrialExtension gets an authenticated client and runs the request on ServiceLocator's
 * ioDispatcher. A successful response with a body becomes Success. Any other response goes through
 * ErrorMapper.map, and parseError then sorts it by error type. ServiceLocator.instance must be set
 * up before either method runs, because both read the dispatcher and the Json instance from it.
 */
package soldezo

import app.di.ServiceLocator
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
import java.io.IOException
import kotlinx.coroutines.withContext

class TrialExtensionRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
) {

    sealed class TrialExtensionResult {
        data class Success(
            val validUntil: String,
            val extendedTimes: Int,
        ) : TrialExtensionResult()

        data class Failed(val message: String) : TrialExtensionResult()
        data object NotAllowed : TrialExtensionResult()
        data object UnknownError : TrialExtensionResult()

        data object NetworkError : TrialExtensionResult()
        data class Error(val exception: Exception) : TrialExtensionResult()
    }

    /**
     * A BadRequestError maps to NotAllowed whenever its response has an errorMessage, and the text
     * of that message is dropped. Plain-text bodies and decodable JSON messages become Failed with
     * their text. PaidSubscription, EmptyErrorBody and undecodable bodies all fall to
     * UnknownError.
     */
    private fun parseError(exception: ApiErrorBase): TrialExtensionResult {
        return when (exception) {
            is BadRequestError -> {
                val body = exception.response
                if (body?.errorMessage != null) {
                    TrialExtensionResult.NotAllowed
                } else {
                    TrialExtensionResult.UnknownError
                }
            }

            is PlainTextErrorBody -> {
                val text = exception.message()
                if (text != null) {
                    TrialExtensionResult.Failed(text)
                } else {
                    TrialExtensionResult.UnknownError
                }
            }

            is FreeSubscription,
            is ErrorBodyResponse,
                -> {
                // If we are able to parse the JSON, we treat the server's answer as an error message.
                val errorResponse = try {
                    val json = ServiceLocator.instance.getJson()
                    // A missing error body becomes an empty string, which the decoder rejects, so
                    // it ends up as UnknownError.
                    val string = exception.errorBody()?.string().orEmpty()

                    json.decodeFromString(
                        deserializer = CommonApiErrorResponse.serializer(),
                        string = string,
                    )
                } catch (err: IllegalArgumentException) {
                    null
                }

                // Valid JSON without an errorMessage is still treated as UnknownError.
                if (errorResponse?.errorMessage != null) {
                    TrialExtensionResult.Failed(errorResponse.errorMessage)
                } else {
                    TrialExtensionResult.UnknownError
                }
            }

            is PaidSubscription,
            is EmptyErrorBody,
                -> TrialExtensionResult.UnknownError
        }
    }

    suspend fun requestTrialExtension(): TrialExtensionResult {
        val restApiClient =
            restApiClientFactory.createAuthenticatedRestApiClient() ?: return TrialExtensionResult.UnknownError

        return try {
            val extensionRequest = withContext(ServiceLocator.instance.ioDispatcher) {
                restApiClient.requestTeamTrialExtension()
            }
            val extensionResponse = extensionRequest.body()
            if (extensionRequest.isSuccessful && extensionResponse != null) {
                TrialExtensionResult.Success(
                    validUntil = extensionResponse.validUntil,
                    extendedTimes = extensionResponse.extendedTimes,
                )
            } else {
                // This branch handles both a non-successful status and a successful status with a
                // null body.
                parseError(ErrorMapper.map(extensionRequest))
            }
        } catch (e: IOException) {
            // This catch is placed ahead of the Exception catch because IOException is a subclass
            // and would otherwise be reported as Error.
            TrialExtensionResult.NetworkError
        } catch (e: Exception) {
            TrialExtensionResult.Error(e)
        }
    }
}
