/*
 * Asks the server to extend a Pro trial and reduces every outcome to one ProTrialExtensionResult.
 * extendProTrial makes the authenticated call on the service locator's IO dispatcher. A successful
 * response with a body becomes Success. Any other response passes through ErrorMapper and then
 * mapError. mapError uses safeDeserialize to pull a message out of a generic error body. Thrown
 * exceptions are split into NetworkError for I/O failures and Error for everything else.
 */
package account.subscription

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

class ProTrialExtensionRepository(
    private val restApiClientFactory: SyncRestApiClientFactory
) {

    /**
     * Failed carries a server-supplied message. UnknownError covers responses that give no usable
     * message, and also a missing client.
     */
    sealed class ProTrialExtensionResult {
        data class Success(val validUntil: String) : ProTrialExtensionResult()
        data class Failed(val message: String) : ProTrialExtensionResult()
        data class Error(val exception: Exception) : ProTrialExtensionResult()
        data object NetworkError : ProTrialExtensionResult()
        data object UnknownError : ProTrialExtensionResult()
        data object NotAllowed : ProTrialExtensionResult()
    }

    suspend fun extendProTrial(): ProTrialExtensionResult {
        // If no authenticated client can be created, UnknownError is returned and no request is
        // made.
        val sri = restApiClientFactory.createAuthenticatedRestApiClient() ?: return ProTrialExtensionResult.UnknownError
        return try {
            val response = withContext(ServiceLocator.instance.getIoDispatcher()) { sri.requestProTrialExtension() }
            val body = response.body()
            // A success status with a null body is not treated as success. It goes through error
            // mapping.
            return if (response.isSuccessful && body != null) {
                ProTrialExtensionResult.Success(body.validUntil)
            } else {
                mapError(ErrorMapper.map(response))
            }
        } catch (e: IOException) {
            ProTrialExtensionResult.NetworkError
        } catch (e: Exception) {
            ProTrialExtensionResult.Error(e)
        }
    }

    /**
     * The when has no else branch, so the compiler requires every ApiErrorBase subtype to be
     * handled here.
     */
    private fun mapError(error: ApiErrorBase): ProTrialExtensionResult {
        return when (error) {
            is BadRequestError -> {
                val message = error.response?.errorMessage
                if (message != null) ProTrialExtensionResult.Failed(message) else ProTrialExtensionResult.UnknownError
            }
            is PlainTextErrorBody -> {
                val message = error.message()
                if (message != null) ProTrialExtensionResult.Failed(message) else ProTrialExtensionResult.UnknownError
            }
            is ErrorBodyResponse -> {
                val message = safeDeserialize(error)?.errorMessage
                if (message != null) ProTrialExtensionResult.Failed(message) else ProTrialExtensionResult.UnknownError
            }
            is FreeSubscription -> ProTrialExtensionResult.NotAllowed
            is PaidSubscription, is EmptyErrorBody -> ProTrialExtensionResult.UnknownError
        }
    }

    /**
     * kotlinx.serialization's SerializationException extends IllegalArgumentException, so
     * malformed JSON yields null here. mapError then turns that null into UnknownError.
     */
    private fun safeDeserialize(error: ErrorBodyResponse): CommonApiErrorResponse? {
        return try {
            val json = ServiceLocator.instance.getJson()
            json.decodeFromString(CommonApiErrorResponse.serializer(), error.errorBody()?.string().orEmpty())
        } catch (_: IllegalArgumentException) {
            null
        }
    }
}
