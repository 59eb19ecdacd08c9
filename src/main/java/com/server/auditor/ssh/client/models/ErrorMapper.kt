/*
 * Reads the response's error body once into bytes and wraps the status code, those bytes and the
 * content type in the subtype matching the status. Only a 400 body is decoded as JSON, and only a
 * 429 also takes the Retry-After header.
 */
package com.server.auditor.ssh.client.models

import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import kotlinx.serialization.json.Json
import retrofit2.Response

/**
 * Sorts a failed (or bodiless) sync API response into one [ApiErrorBase] subtype by status code.
 */
object ErrorMapper {

    private val json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun map(response: Response<*>): ApiErrorBase {
        val code = response.code()
        val errorBody = response.errorBody()
        val contentType = errorBody?.contentType()
        // use closes the body after reading it; a response without an error body gives null bytes.
        val bytes = errorBody?.use { it.bytes() }
        return when (code) {
            400 -> BadRequestError(code, bytes, contentType, decode(bytes))
            401 -> ErrorBodyResponse(code, bytes, contentType)
            402 -> PaidSubscription(code, bytes, contentType)
            403 -> FreeSubscription(code, bytes, contentType)
            429 -> PlainTextErrorBody(code, bytes, contentType, response.headers()["Retry-After"])
            else -> EmptyErrorBody(code, bytes, contentType)
        }
    }

    private fun decode(bytes: ByteArray?): CommonApiErrorResponse? = try {
        bytes?.let { json.decodeFromString(CommonApiErrorResponse.serializer(), it.toString(Charsets.UTF_8)) }
    } catch (e: IllegalArgumentException) {
        null
    }
}
