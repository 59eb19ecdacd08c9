/*
 * Asks the sync API to send the quick-import promo email and reports the outcome as a PromoResult.
 * The request runs on the IO dispatcher from ServiceLocator. A non-success response is classified
 * by ErrorMapper. parseError then picks a server message, a retry delay or UnknownError based on
 * the error kind. For JSON error bodies, parseCommonErrorBody decodes the body with
 * ServiceLocator's Json. IOException maps to NetworkError, and other exceptions are wrapped in
 * Error.
 */
package app.sync2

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
import kotlinx.serialization.decodeFromString

class QuickImportPromoSender(private val restApiClientFactory: SyncRestApiClientFactory) {

    suspend fun sendQuickImportPromo(): PromoResult {
        val apiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return PromoResult.UnknownError

        return try {
            val response = withContext(ServiceLocator.instance.getIoDispatcher()) {
                apiClient.sendQuickImportPromoEmail()
            }

            // ErrorMapper.map turns the failed response into an ApiErrorBase subtype, and
            // parseError matches on that subtype.
            if (response.isSuccessful) PromoResult.Success else parseError(ErrorMapper.map(response))
        } catch (ignored: IOException) {
            PromoResult.NetworkError
        } catch (e: Exception) {
            PromoResult.Error(e)
        }
    }

    // Maps an API error to a result, using the server's message or throttle delay when present
    private fun parseError(e: ApiErrorBase): PromoResult {
        // This when is an expression with no else branch, so the compiler requires a branch for
        // every ApiErrorBase subtype, and a new subtype must be handled here.
        return when (e) {
            is BadRequestError -> e.response?.errorMessage?.let {
                PromoResult.Failed(it)
            } ?: PromoResult.UnknownError
            is PlainTextErrorBody -> e.retryAfterSeconds()?.let {
                PromoResult.ThrottlingError(it)
            } ?: PromoResult.UnknownError
            is ErrorBodyResponse -> parseCommonErrorBody(e)?.errorMessage?.let {
                PromoResult.Failed(it)
            } ?: PromoResult.UnknownError
            is EmptyErrorBody, is FreeSubscription, is PaidSubscription -> PromoResult.UnknownError
        }
    }

    private fun parseCommonErrorBody(body: ErrorBodyResponse): CommonApiErrorResponse? {
        return try {
            val json = ServiceLocator.instance.getJson()
            // A null error body is passed to the decoder as an empty string instead of returning
            // null early.
            val string = body.errorBody()?.string() ?: ""
            json.decodeFromString<CommonApiErrorResponse>(string)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    sealed class PromoResult {
        data object Success : PromoResult()
        data object NetworkError : PromoResult()
        data object UnknownError : PromoResult()
        data class Error(val exception: Exception) : PromoResult()
        data class ThrottlingError(val seconds: Int) : PromoResult()
        data class Failed(val message: String) : PromoResult()
    }
}
