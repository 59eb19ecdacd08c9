/*
 * Registers TOTP two-factor authentication through an authenticated REST client and reduces every
 * outcome to a RegisterResult. registerTotp sends the request on the injected network dispatcher.
 * A successful body goes to toResult, and a failed response, after ErrorMapper.map, goes to
 * parseErrorResponse. Exceptions are caught, so callers get a result instead of a throw.
 */
package sync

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
import com.server.auditor.ssh.client.synchronization.api.models.RegisterTOTPResponse
import com.server.auditor.ssh.client.synchronization.api.models.TwoFactorRegisterBadRequestResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.IOException

class TwoFactorRegistrar(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Outcomes of registerTotp; the error cases with a String carry text decoded from the server's
     * error body.
     */
    sealed class RegisterResult {

        data class Success(
            val secureToken: String,
            val issuer: String,
            val email: String,
        ) : RegisterResult()

        data class UnauthenticatedError(
            val error: String,
        ) : RegisterResult()

        data object NetworkError : RegisterResult()

        data class BadRequestError(
            val error: String,
        ) : RegisterResult()

        data object UnexpectedError : RegisterResult()

    }

    suspend fun registerTotp(): RegisterResult {
        // If the factory yields null, no request is sent and the call ends with UnexpectedError.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return RegisterResult.UnexpectedError

        return try {
            val response = withContext(networkDispatcher) {
                restApiClient.register2faByTOTP()
            }

            if (response.isSuccessful) {
                toResult(response.body())
            } else {
                val apiErrorBase = ErrorMapper.map(response)
                parseErrorResponse(apiErrorBase)
            }
        } catch (e: JSONException) {
            RegisterResult.UnexpectedError
        } catch (e: IOException) {
            RegisterResult.NetworkError
        } catch (e: Exception) {
            RegisterResult.UnexpectedError
        }
    }

    @Throws(IOException::class)
    private fun parseErrorResponse(error: ApiErrorBase): RegisterResult {
        return when (error) {
            is BadRequestError -> {
                // A missing body becomes an empty string, which fails to decode and ends in
                // UnexpectedError.
                val errorString = error.errorBody()?.string() ?: ""
                val json = ServiceLocator.instance.getJson()
                val errorBody = try {
                    json.decodeFromString<TwoFactorRegisterBadRequestResponse>(errorString)
                } catch (e: IllegalArgumentException) {
                    null
                }
                // Only the first entry of errors is reported; a null or empty list falls through
                // to UnexpectedError.
                errorBody?.errors?.firstOrNull()?.let {
                    RegisterResult.BadRequestError(it)
                } ?: RegisterResult.UnexpectedError
            }
            is ErrorBodyResponse -> {
                val errorString = error.errorBody()?.string() ?: ""
                val json = ServiceLocator.instance.getJson()
                val errorBody = try {
                    json.decodeFromString<CommonApiErrorResponse>(errorString)
                } catch (e: IllegalArgumentException) {
                    null
                }
                // An ErrorBodyResponse is reported as UnauthenticatedError with its errorMessage;
                // without that field the result is UnexpectedError.
                errorBody?.errorMessage?.let {
                    RegisterResult.UnauthenticatedError(it)
                } ?: RegisterResult.UnexpectedError
            }

            is PaidSubscription,
            is FreeSubscription,
            is PlainTextErrorBody,
            is EmptyErrorBody,
                -> RegisterResult.UnexpectedError
        }
    }

    /**
     * Maps secret to secureToken and account to email; a null body, possible even on a successful
     * response, gives UnexpectedError.
     */
    private fun toResult(response: RegisterTOTPResponse?): RegisterResult {
        return if (response != null) {
            RegisterResult.Success(response.secret, response.issuer, response.account)
        } else {
            RegisterResult.UnexpectedError
        }
    }
}
