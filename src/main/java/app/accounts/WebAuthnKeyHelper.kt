package app.accounts

import android.app.PendingIntent
import app.logging.ErrorLogger
import com.google.android.gms.fido.fido2.Fido2ApiClient
import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialType
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import kotlinx.coroutines.tasks.await
import java.security.SecureRandom

/**
 * Asks Play services' FIDO2 client for the screen that registers a new credential on a security
 * key, for the SSH relying party ("ssh:"), as OpenSSH's sk- keys do.
 */
class WebAuthnKeyHelper(private val fido2ApiClient: Fido2ApiClient) {

    /** The pending intent of the registration screen, or null when Play services cannot give one. */
    suspend fun createKeyIntent(keyUniqueId: String, keyName: String): PendingIntent? {
        val challenge = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val options = PublicKeyCredentialCreationOptions.Builder()
            .setRp(PublicKeyCredentialRpEntity(RELYING_PARTY, RELYING_PARTY, null))
            .setUser(PublicKeyCredentialUserEntity(keyUniqueId.toByteArray(), keyName, null, keyName))
            .setChallenge(challenge)
            .setParameters(
                listOf(
                    PublicKeyCredentialParameters(PublicKeyCredentialType.PUBLIC_KEY.toString(), ES256),
                    PublicKeyCredentialParameters(PublicKeyCredentialType.PUBLIC_KEY.toString(), EDDSA),
                )
            )
            .setAttestationConveyancePreference(AttestationConveyancePreference.NONE)
            .build()
        return try {
            fido2ApiClient.getRegisterPendingIntent(options).await()
        } catch (e: Exception) {
            ErrorLogger.reportException(e)
            null
        }
    }

    private companion object {
        const val RELYING_PARTY = "ssh:"
        const val ES256 = -7
        const val EDDSA = -8
    }
}
