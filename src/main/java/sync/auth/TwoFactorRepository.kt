/*
 * Sends two-factor enable or disable requests, each carrying an OTP and a secure token, through an
 * authenticated REST client, and reduces every outcome to one AuthResult value. The network call
 * runs on the injected dispatcher. A successful response becomes Success holding the same token
 * that was sent. A failed one is first classified by ErrorMapper, then by mapResponseError, which
 * passes subscription and empty-body errors to mapOtpError by status code. JSON parse failures
 * escape the mappers and are turned into UnexpectedError by the public methods.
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
import com.server.auditor.ssh.client.synchronization.api.models.Auth2faModel
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class TwoFactorRepository(private val restApiClientFactory: SyncRestApiClientFactory,
                          private val networkDispatcher: CoroutineDispatcher) {

    /**
     * Closed set of outcomes, so callers can match exhaustively; only Success, Failed,
     * FailedException, InvalidTokenError, UnauthenticatedError and ThrottledError carry data.
     */
    sealed class AuthResult {
        data object ExpiredTokenError : AuthResult()
        data class Failed(val error: String) : AuthResult()
        data class FailedException(val e: Exception) : AuthResult()
        data class InvalidTokenError(val error: String) : AuthResult()
        data object NetworkError : AuthResult()
        data class Success(val secureToken: String) : AuthResult()
        data class ThrottledError(val seconds: Int) : AuthResult()
        data class UnauthenticatedError(val error: String) : AuthResult()
        data object UnexpectedError : AuthResult()
    }

    private fun mapResponseError(e: ApiErrorBase): AuthResult {
        return when (e) {
            is BadRequestError -> {
                val body = e.errorBody()
                // A null body becomes an empty string, which the JSONObject constructor rejects
                // with JSONException; that exception propagates out to the caller's catch.
                val stringifiedBody = body?.string() ?: ""
                val jsonObject = JSONObject(stringifiedBody)
                // Only the presence of the key decides the result; its value is never read.
                if (jsonObject.has("security_token")) {
                    AuthResult.ExpiredTokenError
                } else {
                    AuthResult.UnexpectedError
                }
            }
            is PlainTextErrorBody -> {
                // A retry-after value wins over any message, so a throttled reply with text still
                // yields ThrottledError.
                val retryAfter = e.retryAfterSeconds()
                if (retryAfter != null) {
                    AuthResult.ThrottledError(retryAfter)
                } else {
                    val errorMessage = e.message()
                    if (errorMessage.isNullOrBlank()) {
                        AuthResult.UnexpectedError
                    } else {
                        AuthResult.Failed(errorMessage)
                    }
                }
            }
            is ErrorBodyResponse -> {
                // kotlinx serialization reports bad or mismatched JSON as an
                // IllegalArgumentException subtype, so a body that doesn't decode ends up as
                // UnexpectedError rather than escaping.
                val errorBody = try {
                    val json = ServiceLocator.instance.getJson()
                    val stringifiedBody = e.errorBody()?.string() ?: ""
                    json.decodeFromString(
                        CommonApiErrorResponse.serializer(),
                        stringifiedBody
                    )
                } catch (e: IllegalArgumentException) {
                    null
                }

                val errorMessage = errorBody?.errorMessage
                if (errorMessage != null) {
                    AuthResult.UnauthenticatedError(errorMessage)
                } else {
                    AuthResult.UnexpectedError
                }
            }
            is PaidSubscription,
            is FreeSubscription,
            is EmptyErrorBody -> mapOtpError(e.code, e.errorBody())
        }
    }

    /**
     * Status 487 with body {"otp_token":["Invalid code"]} yields InvalidTokenError("Invalid
     * code"). Only the first message is kept. An empty array, a missing key or any other status
     * gives UnexpectedError, and a non-JSON body throws JSONException.
     */
    private fun mapOtpError(statusCode: Int, body: ResponseBody?): AuthResult {
        return when (statusCode) {
            // 487 carries the OTP validation errors under "otp_token"
            487 -> {
                val stringifiedBody = body?.string() ?: ""
                val jsonBody = JSONObject(stringifiedBody)
                if (jsonBody.has("otp_token")) {
                    val errorArray = jsonBody.getJSONArray("otp_token")
                    if (errorArray.length() == 0) {
                        AuthResult.UnexpectedError
                    } else {
                        val error = errorArray.getString(0)
                        AuthResult.InvalidTokenError(error)
                    }
                } else {
                    AuthResult.UnexpectedError
                }
            }
            else -> AuthResult.UnexpectedError
        }
    }

    /**
     * The result echoes the caller's token; the response body is not consulted. An empty token
     * maps to UnexpectedError even after the server accepted the request.
     */
    private fun successResult(secureToken: String): AuthResult {
        return if (secureToken.isNotEmpty()) {
            AuthResult.Success(secureToken)
        } else {
            AuthResult.UnexpectedError
        }
    }

    suspend fun disable2fa(otp: String, secureToken: String): AuthResult {
        // With no authenticated client, no request is made.
        val restInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return AuthResult.UnexpectedError

        return try {
            val response = withContext(networkDispatcher) {
                restInterface.disable2faOtp(
                    Auth2faModel(
                        secureToken,
                        otp
                    )
                )
            }

            if (response.isSuccessful) {
                successResult(secureToken)
            } else {
                // Non-2xx responses go through ErrorMapper first; the parsing inside
                // mapResponseError can throw JSONException, which the first catch handles.
                mapResponseError(ErrorMapper.map(response))
            }
        } catch (e: JSONException) {
            AuthResult.UnexpectedError
        } catch (e: IOException) {
            AuthResult.NetworkError
        } catch (e: Exception) {
            AuthResult.FailedException(e)
        }
    }

    /**
     * Same flow as disable2fa, differing only in the endpoint called.
     */
    suspend fun enable2fa(otp: String, secureToken: String): AuthResult {
        val restInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return AuthResult.UnexpectedError

        return try {
            val response = withContext(networkDispatcher) {
                restInterface.enable2faOtp(
                    Auth2faModel(
                        secureToken,
                        otp
                    )
                )
            }

            if (response.isSuccessful) {
                successResult(secureToken)
            } else {
                mapResponseError(ErrorMapper.map(response))
            }
        } catch (e: JSONException) {
            AuthResult.UnexpectedError
        } catch (e: IOException) {
            AuthResult.NetworkError
        } catch (e: Exception) {
            AuthResult.FailedException(e)
        }
    }

    companion object {
        /**
         * Compile-time constant, reachable as TwoFactorRepository.MAX_ATTEMPTS without an
         * instance.
         */
        const val MAX_ATTEMPTS = 8
    }

}
