/*
 * Sends a store purchase to the sync server and reduces the outcome to three results. A 2xx
 * response is Accepted and HTTP 410 is Expired. Any other code, a missing authenticated client or
 * an IOException is Failed. The request runs on the given dispatcher, and its result returns to
 * the caller's context.
 */
package com.server.auditor.ssh.client.billing

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Sends store purchases to the sync server, which grants the plan they pay for. */
class PurchaseRepository(
    private val apiFactory: SyncRestApiClientFactory,
    private val dispatcher: CoroutineDispatcher
) {
    enum class Result { Accepted, Expired, Failed }

    suspend fun sendPurchase(info: AcknowledgeSubscriptionInfo): Result {
        val api = apiFactory.createAuthenticatedRestApiClient() ?: return Result.Failed
        return try {
            val response = withContext(dispatcher) { api.sendStorePurchase(info) }
            when {
                response.isSuccessful -> Result.Accepted
                response.code() == HTTP_GONE -> Result.Expired
                else -> Result.Failed
            }
        } catch (e: IOException) {
            Result.Failed
        }
    }

    private companion object {
        const val HTTP_GONE = 410
    }
}
