/*
 * Posts a customer survey interaction to the sync API and turns the outcome into a SurveyResult.
 * postSurvey first gets an authenticated client, then builds the payload with the date formatted
 * by PopupWindowUtils. Only the request itself runs on networkDispatcher. An HTTP success gives
 * SuccessResult, and any other status gives FailedResult. IOException becomes NetworkErrorResult,
 * cancellation is rethrown, and any other exception is wrapped in Error.
 */
package app.sync2

import app.hostmenu.PopupWindowUtils
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyAction
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyPayload
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CustomerSurveyRepository( 
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
    ) {

    suspend fun postSurvey(
        action: CustomerSurveyAction,
        applicationVersionCode: Int?,
        stateChangeDate: Date,
        firstInstallVersionCode: String
    ): SurveyResult {
        // When the factory returns null, no payload is built and no request is sent; the caller
        // gets the same FailedResult as for a rejected request.
        val apiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return SurveyResult.FailedResult

        return try {
            val payload = CustomerSurveyPayload(
                action = action,
                installedVersionCode = applicationVersionCode,
                stateChangeDate = PopupWindowUtils.formatDate(stateChangeDate),
                firstInstallVersionCode = firstInstallVersionCode
            )

            // Only the HTTP call switches to networkDispatcher; building the payload and mapping
            // the result run in the caller's context.
            val response = withContext(networkDispatcher) {
                apiClient.postCustomerSurveyInteractionData(payload)
            }

            return if (response.isSuccessful) {
                SurveyResult.SuccessResult
            } else {
                SurveyResult.FailedResult
            }
        } catch (ignored: IOException) {
            SurveyResult.NetworkErrorResult
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SurveyResult.Error(e)
        }

    }

    sealed class SurveyResult {
        object SuccessResult : SurveyResult()
        object NetworkErrorResult : SurveyResult()
        object FailedResult : SurveyResult()
        data class Error(val exception: Exception) : SurveyResult()
    }
}
