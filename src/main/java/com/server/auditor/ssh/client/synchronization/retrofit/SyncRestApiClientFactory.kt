package com.server.auditor.ssh.client.synchronization.retrofit

import android.os.Handler
import android.os.Looper
import app.hostmenu.SharedStateHolder
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the Retrofit clients of the sync API. The server address comes from a setting
 * (R.string.sync_api_base_url, or whatever the creator passes); the signed-in user's API key comes
 * from [apiKeyProvider] at the time a client is made. Every request names the app's version, which
 * the server answers with HTTP 490 when it no longer serves it. A signed request answered with 401
 * is announced as an UnauthorizedApiResponseEvent.
 */
class SyncRestApiClientFactory(
    private val baseUrl: String,
    private val appVersionCode: Long,
    private val apiKeyProvider: () -> ApiKey?,
) {

    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header(APP_VERSION, appVersionCode.toString()).build())
            }
            .build()
    }

    /** A client signed with the stored API key, or null when nobody is signed in. */
    fun createAuthenticatedRestApiClient(): SyncRestInterface? =
        apiKeyProvider()?.let { createCustomApiKeyApiClient(it) }

    /** A client without credentials, for the calls made before sign-in. */
    fun createRegularRestApiClient(): SyncRestInterface = create(null)

    /** A client signed with the given API key rather than the stored one. */
    fun createCustomApiKeyApiClient(apiKey: ApiKey): SyncRestInterface = create(apiKey)

    private fun create(apiKey: ApiKey?): SyncRestInterface {
        val client = if (apiKey == null) {
            httpClient
        } else {
            httpClient.newBuilder()
                .addInterceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .header(AUTHORIZATION, "ApiKey ${apiKey.username}:${apiKey.token}")
                            .build()
                    ).also { response ->
                        // The server no longer takes the key: the main screen asks for the password again.
                        if (response.code == 401) {
                            Handler(Looper.getMainLooper()).post {
                                SharedStateHolder.getInstance().post(UnauthorizedApiResponseEvent())
                            }
                        }
                    }
                }
                .build()
        }
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(SyncRestInterface::class.java)
    }

    private companion object {
        const val AUTHORIZATION = "Authorization"
        const val APP_VERSION = "X-App-Version"
    }
}
