/*
 * Registers a phone number for two-factor authentication through an authenticated REST client and
 * reduces every outcome to a RegisterResult. The request runs on the injected network dispatcher.
 * A successful response leads to toResult, which builds Success from the caller's token rather
 * than from the response body. Failed responses go through ErrorMapper and then parseError, which
 * decodes the error body with the shared JSON instance from ServiceLocator. Exceptions are caught
 * in registerTwoFactor itself, so callers get a result and never an exception for these cases.
 */
package sync.auth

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
import com.server.auditor.ssh.client.synchronization.api.models.TwoFactorRegisterBadRequestResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.IOException

class TwoFactorApi(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * Outcomes of registration. NetworkError comes only from an IOException, and UnexpectedError
     * is the fallback for every unparseable case.
     */
    sealed class RegisterResult {
        data class BadRequestError(val error: String) : RegisterResult()
        data object NetworkError : RegisterResult()
        data class Success(val secureToken: String) : RegisterResult()
        data class UnauthenticatedError(val error: String) : RegisterResult()
        data object UnexpectedError : RegisterResult()
    }

    private fun parseError(error: ApiErrorBase): RegisterResult {
        return when (error) {
            is BadRequestError -> {
                // A null body becomes an empty string, which fails to decode. Decode failures
                // arrive as IllegalArgumentException and become null here, leading to
                // UnexpectedError.
                val parsedError = try {
                    ServiceLocator.instance.json.decodeFromString(
                        TwoFactorRegisterBadRequestResponse.serializer(),
                        error.errorBody()?.string() ?: ""
                    )
                } catch (ignore: IllegalArgumentException) {
                    null
                }

                // Only the first entry of errors is reported. A null or empty list falls back to
                // UnexpectedError.
                parsedError?.errors?.firstOrNull()?.let { message ->
                    RegisterResult.BadRequestError(message)
                } ?: RegisterResult.UnexpectedError
            }
            is ErrorBodyResponse -> {
                val commonApiErrorResponse = try {
                    ServiceLocator.instance.json.decodeFromString(
                        CommonApiErrorResponse.serializer(),
                        error.errorBody()?.string() ?: ""
                    )
                } catch (ignore: IllegalArgumentException) {
                    null
                }

                // An error body that carries an errorMessage is reported as UnauthenticatedError.
                // Otherwise the result is UnexpectedError.
                commonApiErrorResponse?.errorMessage?.let { message ->
                    RegisterResult.UnauthenticatedError(message)
                } ?: RegisterResult.UnexpectedError
            }
            is PaidSubscription,
            is FreeSubscription,
            is PlainTextErrorBody,
            is EmptyErrorBody -> RegisterResult.UnexpectedError
        }
    }

    suspend fun registerTwoFactor(
        phone: String,
        token: String
    ): RegisterResult {
        // When the factory returns no authenticated client, UnexpectedError is returned and no
        // request is made.
        val syncApi = restApiClientFactory.createAuthenticatedRestApiClient() ?: return RegisterResult.UnexpectedError

        try {
            // Only the network call is moved to networkDispatcher. Response handling continues in
            // the caller's context.
            val response = withContext(networkDispatcher) {
                syncApi.register2faByAuthy(
                    CellPhoneModel(phone)
                )
            }
            // The response body of a success is not read, so the result depends only on the token
            // argument.
            return if (response.isSuccessful) {
                toResult(token)
            } else {
                parseError(ErrorMapper.map(response))
            }
        } catch (ex: JSONException) {
            return RegisterResult.UnexpectedError
        } catch (ex: IOException) {
            // IOException is the only exception mapped to NetworkError. The catch-all below must
            // stay last, because a general Exception clause placed earlier would make this one
            // unreachable.
            return RegisterResult.NetworkError
        } catch (ex: Exception) {
            return RegisterResult.UnexpectedError
        }
    }

    private fun toResult(token: String): RegisterResult {
        // For example, "abc" gives Success("abc"), while "" gives UnexpectedError even though the
        // server accepted the request.
        return if (token.isNotEmpty()) {
            RegisterResult.Success(token)
        } else {
            RegisterResult.UnexpectedError
        }
    }
}
