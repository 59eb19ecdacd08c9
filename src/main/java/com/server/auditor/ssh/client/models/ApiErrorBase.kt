package com.server.auditor.ssh.client.models

import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import okhttp3.MediaType
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * A failed sync API response, sorted by status code by [ErrorMapper]. The body is kept as bytes,
 * so every [errorBody] call gives a fresh body that can be read once.
 */
sealed class ApiErrorBase(
    val code: Int,
    private val bodyBytes: ByteArray?,
    private val contentType: MediaType?,
) {
    fun errorBody(): ResponseBody? = bodyBytes?.toResponseBody(contentType)

    protected fun bodyText(): String? = bodyBytes?.toString(Charsets.UTF_8)
}

/** HTTP 400: the server rejected the request; [response] is the decoded error body, if any. */
class BadRequestError(
    code: Int,
    bodyBytes: ByteArray?,
    contentType: MediaType?,
    val response: CommonApiErrorResponse?,
) : ApiErrorBase(code, bodyBytes, contentType)

/** HTTP 401: the credentials were not accepted. */
class ErrorBodyResponse(code: Int, bodyBytes: ByteArray?, contentType: MediaType?) :
    ApiErrorBase(code, bodyBytes, contentType)

/** HTTP 402: the action needs a paid subscription the account has not got in this state. */
class PaidSubscription(code: Int, bodyBytes: ByteArray?, contentType: MediaType?) :
    ApiErrorBase(code, bodyBytes, contentType)

/** HTTP 403: the account's plan does not permit the action. */
class FreeSubscription(code: Int, bodyBytes: ByteArray?, contentType: MediaType?) :
    ApiErrorBase(code, bodyBytes, contentType)

/**
 * HTTP 429: throttled. The wait comes from the Retry-After header or, failing that, from the
 * "... available in N seconds" text of the body.
 */
class PlainTextErrorBody(
    code: Int,
    bodyBytes: ByteArray?,
    contentType: MediaType?,
    private val retryAfterHeader: String?,
) : ApiErrorBase(code, bodyBytes, contentType) {

    fun retryAfterSeconds(): Int? =
        retryAfterHeader?.trim()?.toIntOrNull()
            ?: message()?.let { SECONDS.find(it)?.groupValues?.get(1)?.toIntOrNull() }

    fun message(): String? = bodyText()?.takeIf { it.isNotBlank() }

    private companion object {
        val SECONDS = Regex("""(\d+)\s+seconds?""")
    }
}

/** Any other status (490 app outdated, 5xx, ...): only the code and the raw body are known. */
class EmptyErrorBody(code: Int, bodyBytes: ByteArray?, contentType: MediaType?) :
    ApiErrorBase(code, bodyBytes, contentType)
