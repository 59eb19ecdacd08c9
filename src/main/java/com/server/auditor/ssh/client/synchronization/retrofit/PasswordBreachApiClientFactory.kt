package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Builds clients of the password breach service (a k-anonymity range lookup: the first five hex
 * characters of a password's SHA-1 go out, the suffixes of the breached hashes with that prefix
 * come back, one "SUFFIX:COUNT" a line). The address comes from the setting
 * R.string.password_breach_api_base_url unless the creator passes one.
 */
class PasswordBreachApiClientFactory(
    private val baseUrl: String = TermiusApplication.getContext().getString(R.string.password_breach_api_base_url),
) {

    interface PasswordBreachApi {
        @GET("range/{prefix}")
        suspend fun range(@Path("prefix") prefix: String): Response<ResponseBody>
    }

    fun createApiClient(): PasswordBreachApi = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .build()
        .create(PasswordBreachApi::class.java)
}
