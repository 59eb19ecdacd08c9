/*
 * Checks how ErrorMapper sorts failed Retrofit responses into ApiErrorBase subtypes by status code
 * and body, and how a throttled response reports its wait. failed builds a raw OkHttp response
 * with the given code, body and optional Retry-After header, and maps Response.error built on it.
 */
package com.server.auditor.ssh.client.models

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response

class ErrorMapperTest {

    private fun failed(code: Int, body: String, retryAfter: String? = null): ApiErrorBase {
        val raw = okhttp3.Response.Builder()
            .request(Request.Builder().url("http://localhost/api/v1/vaults/").build())
            .protocol(Protocol.HTTP_1_1).code(code).message("error")
            .apply { retryAfter?.let { header("Retry-After", it) } }
            .build()
        return ErrorMapper.map(Response.error<Any>(body.toResponseBody(), raw))
    }

    @Test
    fun statusCodesSortIntoTheSubtypes() {
        // A 400 body's detail text becomes the error message.
        val badRequest = failed(400, """{"detail": "Title is required."}""") as BadRequestError
        assertEquals("Title is required.", badRequest.response?.errorMessage)
        assertTrue(failed(401, """{"detail": "Invalid API key."}""") is ErrorBodyResponse)
        assertTrue(failed(403, """{"detail": "Upgrade."}""") is FreeSubscription)
        // A 490 body with an error array instead of detail maps to EmptyErrorBody.
        assertTrue(failed(490, """{"error": ["Update."]}""") is EmptyErrorBody)
        // An empty 503 body keeps its status code while mapping to EmptyErrorBody.
        assertEquals(503, failed(503, "").code)
        assertTrue(failed(503, "") is EmptyErrorBody)
    }

    @Test
    fun throttlingWaitComesFromHeaderOrText() {
        val fromText = failed(429, "Request was throttled. Expected available in 12 seconds.") as PlainTextErrorBody
        // With no Retry-After header, 12 is read from the sentence Expected available in 12
        // seconds.
        assertEquals(12, fromText.retryAfterSeconds())
        assertEquals("Request was throttled. Expected available in 12 seconds.", fromText.message())
        // A Retry-After header of 30 gives 30 even though the body names no wait.
        assertEquals(30, (failed(429, "Slow down.", retryAfter = "30") as PlainTextErrorBody).retryAfterSeconds())
        // An empty body with no header gives null.
        assertEquals(null, (failed(429, "") as PlainTextErrorBody).retryAfterSeconds())
    }

}
