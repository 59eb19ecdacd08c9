/*
 * Retrofit turns each annotated method into an HTTP call whose bodies go through the kotlinx JSON
 * converter SyncRestApiClientFactory installs, so unknown response fields are ignored and null
 * request fields are left out. Suspend methods returning Response<T> hand back every HTTP status,
 * errors included, so callers check isSuccessful and read errorBody themselves; a network failure
 * throws instead. Methods returning Call<T> send nothing until the caller executes or enqueues the
 * call, and each Call runs only once. Whether a request carries the API key depends on which
 * factory client it is called on, not on this interface.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import kotlinx.serialization.json.JsonObject
import okhttp3.ResponseBody
import com.server.auditor.ssh.client.synchronization.api.models.sso.DetectFirebaseActionModel
import com.server.auditor.ssh.client.synchronization.api.models.sso.DetectFirebaseActionResponse
import com.server.auditor.ssh.client.synchronization.api.models.CodeRequestResponse
import com.server.auditor.ssh.client.synchronization.api.models.ChangePasswordResponse
import com.server.auditor.ssh.client.synchronization.api.models.CryptoRegenerateResponse
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.user.CheckEmailRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.CheckEmailResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.EnterpriseSsoResponse
import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.synchronization.api.models.Auth2faModel
import com.server.auditor.ssh.client.synchronization.api.models.EncryptionKeysListResponse
import com.server.auditor.ssh.client.synchronization.api.models.GitHubStudentCheckResponse
import com.server.auditor.ssh.client.synchronization.api.models.HistoryConnectionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.PlayIntegrityNonceResponse
import com.server.auditor.ssh.client.synchronization.api.models.ProTrialExtensionResponse
import com.server.auditor.ssh.client.synchronization.api.models.RegisterTOTPResponse
import com.server.auditor.ssh.client.synchronization.api.models.TeamTrialExtensionResponse
import com.server.auditor.ssh.client.synchronization.api.models.VaultsListResponse
import com.server.auditor.ssh.client.navigation.NotificationsResponse
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.history.ClearHistoryConnectionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.history.PostHistoryConnectionsRequest
import com.server.auditor.ssh.client.synchronization.api.models.history.PostHistoryConnectionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListPendingInvitesResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListTeamMembersResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel
import com.server.auditor.ssh.client.synchronization.api.models.user.CentrifugoChannelTokenList
import com.server.auditor.ssh.client.synchronization.api.models.user.CentrifugoClientId
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CustomerSurveyPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import invite.InviteRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The sync server's REST endpoints, relative to the base address of [SyncRestApiClientFactory].
 */
interface SyncRestInterface {

    /**
     * Every part the server leaves out decodes to null, or to an empty list for access_objects.
     */
    @GET("v2/account/bulk/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    /** The data sync: the local changes out, the server's changes since the last sync back (BulkSync). */
    @POST("v2/terminal/bulk/")
    suspend fun postBulkSync(@Body request: JsonObject): Response<JsonObject>

    /**
     * Sends the typed email and any captcha answer; missing answer fields decode to false.
     */
    @POST("v1/user/check-email/")
    suspend fun checkEmail(@Body request: CheckEmailRequest): Response<CheckEmailResponse>

    /**
     * Takes the same body as checkEmail; a missing has_sso decodes to false.
     */
    @POST("v1/user/check-sso/")
    suspend fun checkEnterpriseSso(@Body request: CheckEmailRequest): Response<EnterpriseSsoResponse>

    /**
     * Posts a DetectFirebaseActionModel and decodes a DetectFirebaseActionResponse.
     */
    @POST("v1/user/firebase/detect-action/")
    suspend fun detectFirebaseAction(@Body request: DetectFirebaseActionModel): Response<DetectFirebaseActionResponse>

    /**
     * The objects field has no default, so an answer without it fails to decode.
     */
    @GET("v1/vaults/")
    suspend fun requestVaultsList(): Response<VaultsListResponse>

    /**
     * As with the vault list, objects must be present or decoding fails.
     */
    @GET("v1/encryption-keys/")
    suspend fun requestEncryptionKeys(): Response<EncryptionKeysListResponse>

    @GET("v1/play-integrity/nonce/")
    suspend fun requestPlayIntegrityNonce(): Response<PlayIntegrityNonceResponse>

    /**
     * Posts no body; the new trial terms come back as ProTrialExtensionResponse.
     */
    @POST("v1/subscription/pro-trial/extend/")
    suspend fun requestProTrialExtension(): Response<ProTrialExtensionResponse>

    /**
     * With Response<Unit> only the status matters; any answer body is discarded.
     */
    @POST("v1/subscription/trial/")
    suspend fun requestIndividualTrialSubscription(): Response<Unit>

    /**
     * Reports a store purchase; success is read from the status alone.
     */
    @POST("v1/subscription/store-purchase/")
    suspend fun sendStorePurchase(@Body purchase: AcknowledgeSubscriptionInfo): Response<Unit>

    /**
     * Posts no body and reads no body; the status is the whole result.
     */
    @POST("v1/promo/backup-and-sync/")
    suspend fun sendBackUpAndSyncPromoEmail(): Response<Unit>

    /**
     * Same shape as the other promo-email calls: no body in or out.
     */
    @POST("v1/promo/quick-import/")
    suspend fun sendQuickImportPromoEmail(): Response<Unit>

    /**
     * Same shape again; only the status tells whether the email was asked for.
     */
    @POST("v1/promo/business-vaults/")
    suspend fun sendBusinessVaultsPromoEmail(): Response<Unit>

    @POST("v1/history/clear/")
    suspend fun clearHistoryConnections(@Query("last_id") lastId: Long?): Response<ClearHistoryConnectionsResponse>

    /**
     * Uploads the user's public key; only the status reports whether it was stored.
     */
    @POST("v1/user/public-key/")
    suspend fun storePublicKey(@Body body: StorePublicKeyRequestBody): Response<Unit>

    /**
     * A refused registration answers HTTP 400, whose error body reads as
     * TwoFactorRegisterBadRequestResponse.
     */
    @POST("v1/2fa/totp/register/")
    suspend fun register2faByTOTP(): Response<RegisterTOTPResponse>

    /**
     * A Call, not a suspend function: nothing is sent until the caller executes or enqueues it.
     */
    @GET("v1/team/public-keys/")
    fun requestTeamMemberPublicKeyCollection(@Query("limit") limit: Int): Call<TeamMemberPublicKeyCollection>

    /**
     * Three flat lists joined by ids: a device's user field is a user id, a key's device field a
     * device id.
     */
    @GET("v1/team/public-keys/by-devices/")
    suspend fun requestPublicKeys(): Response<TeamPublicKeysByDevices>

    /**
     * No body either way; the status is the whole result.
     */
    @POST("v1/user/email/confirmation/")
    suspend fun requestEmailConfirmation(): Response<Unit>

    /**
     * Trades the realtime client id for one token per private channel.
     */
    @POST("v1/realtime/private-channels/")
    suspend fun requestPrivateSubscriptionToken(@Body clientId: CentrifugoClientId): Response<CentrifugoChannelTokenList>

    /**
     * Each null bound is left out of the query string.
     */
    @GET("v1/history/")
    suspend fun requestHistoryConnections(@Query("from") from: Long?, @Query("to") to: Long?): Response<HistoryConnectionsResponse>

    /**
     * Suspend form of the GET below; both key fields decode to null when absent.
     */
    @GET("v1/user/key-set/")
    suspend fun fetchMyEncryptedKeySet(): Response<EncryptedPersonalKeySet>

    /**
     * Call form of the same endpoint; it must be executed or enqueued to run.
     */
    @GET("v1/user/key-set/")
    fun requestMyEncryptedKeySet(): Call<EncryptedPersonalKeySet>

    /**
     * Returns the key set as the server stored it, once the Call is run.
     */
    @POST("v1/user/key-set/")
    fun postMyEncryptedKeySet(@Body keySet: EncryptedPersonalKeySet): Call<EncryptedPersonalKeySet>

    /**
     * is_student has no default, so an answer without it fails to decode.
     */
    @GET("v1/user/github/student/")
    suspend fun requestGitHubStudentCheck(): Response<GitHubStudentCheckResponse>

    /**
     * The answer gives the new end and how many extensions have been used.
     */
    @POST("v1/team/trial/extend/")
    suspend fun requestTeamTrialExtension(): Response<TeamTrialExtensionResponse>

    /**
     * Creates the team and its invitations in one request; the answer's team is null when none was
     * made.
     */
    @POST("v1/team/trial/")
    suspend fun postCreateTeamForTrial(@Body request: CreateTeamTrialRequest): Response<CreateATeamResponse>

    /**
     * Call-based read of the user's copy of the team key, with the public key it is encrypted for.
     */
    @GET("v1/team/encryption-key/")
    fun requestMyEncryptedEncryptionKey(): Call<EncryptedEncryptionKey>

    /**
     * Posts a key encrypted for the named public key; the answer adds the server's original_key
     * id.
     */
    @POST("v1/team/encryption-key/")
    fun postNewEncryptedEncryptionKey(@Body key: NewEncryptedEncryptionKey): Call<EncryptedEncryptionKey>

    /**
     * Shares its path with the POST below: this GET reads the shared groups and hosts, the POST
     * deactivates.
     */
    @GET("v1/team/trial/deactivate/")
    suspend fun requestUserSharedDataForDeactivate(): Response<BulkModelFullData>

    /**
     * bulk_account is the account after the change, or null when left out.
     */
    @POST("v1/team/trial/deactivate/")
    suspend fun postDeactivateTeamTrial(@Body body: DeactivateTeamRequestBody): Response<DeactivateTeamResponse>

    /**
     * Sends one invitation; only the status reports the outcome.
     */
    @POST("v1/team/invitations/")
    suspend fun sendInvite(@Body invite: InviteRequest): Response<Unit>

    /**
     * Takes limit before offset, the reverse of listTeamMembers, so positional calls must follow
     * each signature.
     */
    @GET("v1/team/invitations/")
    suspend fun listPendingTeamInvitations(@Query("limit") limit: Int, @Query("offset") offset: Int): Response<ListPendingInvitesResponse>

    /**
     * Offset comes first here, unlike listPendingTeamInvitations.
     */
    @GET("v1/team/members/")
    suspend fun listTeamMembers(@Query("offset") offset: Int, @Query("limit") limit: Int): Response<ListTeamMembersResponse>

    /**
     * Registers the phone number that two-factor codes are sent to.
     */
    @POST("v1/2fa/authy/register/")
    suspend fun register2faByAuthy(@Body cellPhone: CellPhoneModel): Response<Unit>

    /**
     * Enables OTP two-factor; disable2faOtp takes the same body type.
     */
    @POST("v1/2fa/otp/enable/")
    suspend fun enable2faOtp(@Body auth: Auth2faModel): Response<Unit>

    /**
     * Only the status tells whether two-factor was turned off.
     */
    @POST("v1/2fa/otp/disable/")
    suspend fun disable2faOtp(@Body auth: Auth2faModel): Response<Unit>

    /** A short-lived token for changes that need the password again (two-factor on or off). */
    @POST("v1/user/security-token/")
    suspend fun obtainSecurityToken(
        @Body request: app.repository.SecurityTokenApiRepo.SecurityTokenRequest
    ): Response<app.repository.SecurityTokenApiRepo.SecurityTokenResponse>

    /** The settings the server keeps for the user (colour scheme, whether keys sync). */
    @GET("v1/user/settings/")
    suspend fun getAppSettings(): Response<com.server.auditor.ssh.client.synchronization.api.models.AppSettings>

    /**
     * Null fields of the settings are omitted, since the converter's JSON has explicitNulls off.
     */
    @PUT("v1/user/settings/")
    suspend fun putAppSettings(
        @Body settings: com.server.auditor.ssh.client.synchronization.api.models.AppSettings
    ): Response<Unit>

    /**
     * The fields mirror those MobileDeviceHelper reads; a null description is left out of the
     * JSON.
     */
    @PUT("v1/user/device/")
    suspend fun putDeviceActivationStatus(@Body device: MobileDevice): Response<Unit>

    /**
     * Decodes the user's notifications as NotificationsResponse.
     */
    @GET("v1/notifications/")
    suspend fun requestNotifications(): Response<NotificationsResponse>

    /**
     * The id goes into the path: dismissing notification 42 posts to v1/notifications/42/dismiss/.
     */
    @POST("v1/notifications/{id}/dismiss/")
    suspend fun dismissNotification(@Path("id") id: Int): Response<Unit>

    /**
     * The action is sent as "shown", "completed" or "dismissed".
     */
    @POST("v1/customer-survey/interactions/")
    suspend fun postCustomerSurveyInteractionData(@Body payload: CustomerSurveyPayload): Response<Unit>

    /**
     * Null salts, hint or SRP fields of the model are omitted rather than sent as null.
     */
    @POST("v3/user/change-password/")
    suspend fun postUserChangePassword(@Body model: ChangePasswordModel): Response<ChangePasswordResponse>

    /**
     * The new salt and hmac_salt are what DevicePasswordRecoveryRequest later sends back.
     */
    @POST("v1/user/crypto/regenerate/")
    suspend fun regenerateCryptoSpec(): Response<CryptoRegenerateResponse>

    /**
     * Returns the raw image as a ResponseBody, which the caller must read and close.
     */
    @GET("v1/user/avatars/{id}/")
    suspend fun downloadUserAvatar(@Path("id") id: Int): Response<ResponseBody>

    /**
     * Raw attachment bytes; as with avatars, the body must be consumed and closed.
     */
    @GET("v1/notifications/attachments/{id}/")
    suspend fun downloadAttachment(@Path("id") id: Int): Response<ResponseBody>

    /**
     * Signs out on the server; only the status comes back.
     */
    @POST("v1/user/logout/")
    suspend fun logout(): Response<Unit>

    /**
     * Posts no body; the answer holds the server time and the code's expiry.
     */
    @POST("v1/user/code/")
    suspend fun requestCode(): Response<CodeRequestResponse>

    /** The history sync: new connections, marked deletions and host interactions out, the server's record back. */
    @POST("v1/history/")
    suspend fun postHistoryConnections(@Body request: PostHistoryConnectionsRequest): Response<PostHistoryConnectionsResponse>

    /**
     * Request and answer types are those of AiAssistantRepository.
     */
    @POST("v1/ai-assistant/answer/")
    suspend fun requestAiAssistantAnswer(@Body request: app.sync2.AiAssistantRepository.AnswerRequest): Response<app.sync2.AiAssistantRepository.AnswerResponse>

    /** The username (email) change, paid for with a security token. */
    @POST("v1/user/change-username/")
    suspend fun changeUsername(@Body request: changeusername.ChangeUsernameApiRepo.ChangeUsernameRequest): Response<Unit>

    /** The new-crypto migration's check: devices, and team members, still on the old encryption. */
    @GET("v1/user/stale-devices/")
    suspend fun fetchStaleDevices(): Response<com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDevicesResponse>

    /**
     * Team counterpart of fetchStaleDevices; a missing objects field decodes to an empty list.
     */
    @GET("v1/team/stale-members/")
    suspend fun fetchStaleTeamMembers(): Response<com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMembersResponse>

    /** The password migration to the new encryption (PasswordMigrationInteractor): SRP salt, the move, the device password recovery. */
    @POST("v1/user/srp/salt/")
    suspend fun requestSrpSalt(): Response<app.sync.SrpSaltApiRepository.SrpSaltResponse>

    /**
     * Moves the account to SRP sign-in with the old password; success is the status alone.
     */
    @POST("v1/user/srp/migrate/")
    suspend fun migrateToSrpWithOldPassword(@Body request: com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest): Response<Unit>

    /**
     * Carries the salts from regenerateCryptoSpec and the entities encrypted with their keys.
     */
    @POST("v1/user/device-password-recovery/")
    suspend fun recoverDevicePassword(@Body request: com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest): Response<rj.DevicePasswordRecoveryApiRepository.DevicePasswordRecoveryResponse>
}
