package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.PlayIntegrityNonceResponse
import com.server.auditor.ssh.client.synchronization.api.models.ProTrialExtensionResponse
import com.server.auditor.ssh.client.synchronization.api.models.RegisterTOTPResponse
import com.server.auditor.ssh.client.synchronization.api.models.VaultsListResponse
import com.server.auditor.ssh.client.synchronization.api.models.history.ClearHistoryConnectionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The sync server's REST endpoints, relative to the base address of [SyncRestApiClientFactory].
 */
interface SyncRestInterface {

    @GET("v2/account/bulk/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    @GET("v1/vaults/")
    suspend fun requestVaultsList(): Response<VaultsListResponse>

    @GET("v1/play-integrity/nonce/")
    suspend fun requestPlayIntegrityNonce(): Response<PlayIntegrityNonceResponse>

    @POST("v1/subscription/pro-trial/extend/")
    suspend fun requestProTrialExtension(): Response<ProTrialExtensionResponse>

    @POST("v1/subscription/trial/")
    suspend fun requestIndividualTrialSubscription(): Response<Unit>

    @POST("v1/promo/backup-and-sync/")
    suspend fun sendBackUpAndSyncPromoEmail(): Response<Unit>

    @POST("v1/promo/quick-import/")
    suspend fun sendQuickImportPromoEmail(): Response<Unit>

    @POST("v1/history/clear/")
    suspend fun clearHistoryConnections(@Query("last_id") lastId: Long?): Response<ClearHistoryConnectionsResponse>

    @POST("v1/user/public-key/")
    suspend fun storePublicKey(@Body body: StorePublicKeyRequestBody): Response<Unit>

    @POST("v1/2fa/totp/register/")
    suspend fun register2faByTOTP(): Response<RegisterTOTPResponse>

    @GET("v1/team/public-keys/")
    fun requestTeamMemberPublicKeyCollection(@Query("limit") limit: Int): Call<TeamMemberPublicKeyCollection>
}
