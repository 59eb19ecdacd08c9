/*
 * Creates a new key pair through the biometric generator, records it as an EC key with its public
 * half converted to SSH text, stores it through the API adapter and reports keychain counts.
 * createSshKey passes straight through startKeyGeneration and launch to generateKey, which does
 * all the work. Generation and public key conversion run on the generation dispatcher, posting and
 * counting run on the IO dispatcher, and analytics and the callback run on the caller's context. A
 * failed generation ends early with onBiometricRequired and a skipped one with
 * onBiometricUnavailable.
 */
package app.biometric

import android.security.keystore.KeyInfo
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract.KeyOrigin
import app.analytics.KeyActionsContract.KeychainItemType
import app.analytics.KeyActionsContract.KeychainLocation
import app.logging.ErrorLogger
import app.ssh.keys.BiometricKeyGenerator
import com.valmenex.termius.libtermius.Keygen
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.security.KeyFactory
import java.security.spec.InvalidKeySpecException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Delegate responsible for biometric key generation and persistence to database + API.
 */
internal class SshKeyGenerator(
    private val generator: BiometricKeyGenerator,
    private val sshKeyApiAdapter: SshKeyApiAdapter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val certificateDBAdapter: SshCertificateDBAdapter,
    private val genDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
    private val avoAnalytics: AvoAnalytics,
    private val callback: KeyGenerationCallback
) {

    /**
     * Exactly one of these is called for each generateKey run that does not throw.
     */
    interface KeyGenerationCallback {
        fun onKeyCreated(model: SshKeyDBModel, publicKeyValue: String)
        fun onBiometricRequired()
        fun onBiometricUnavailable()
    }

    companion object

    /**
     * Keychain totals in the order the analytics call takes them: biometric keys, plain keys,
     * identities, certificates. SshKeyEditor builds the same type.
     */
    internal data class Quadruple(
        val biometricKeys: Int,
        val sshKeys: Int,
        val identities: Int,
        val certificates: Int
    )

    /**
     * Uses the editor's rule: keys with a biometric alias are biometric, and every other
     * non-deleted key counts as a plain SSH key.
     */
    private suspend fun collectKeyCounts(): Quadruple {
        val identitiesCount = identityDBAdapter.itemsCountWhichNotDeleted.toInt()
        val certificatesCount = certificateDBAdapter.itemsCountWhichNotDeleted.toInt()

        var sshKeysCount = 0
        var biometricKeysCount = 0
        for (item in sshKeyDBAdapter.itemListWhichNotDeleted) {
            if ((item as SshKeyDBModel).biometricAlias != null) {
                ++biometricKeysCount
            } else {
                ++sshKeysCount
            }
        }

        return Quadruple(biometricKeysCount, sshKeysCount, identitiesCount, certificatesCount)
    }

    suspend fun createSshKey(name: String) {
        startKeyGeneration(name)
    }

    private suspend fun startKeyGeneration(name: String) {
        launch(name)
    }

    private suspend fun launch(name: String) {
        generateKey(name)
    }

    private suspend fun generateKey(name: String) {
        val keyGenResult = withContext(genDispatcher) { generator.createKeyPair() }
        when (keyGenResult) {
            is BiometricKeyGenerator.KeyGenResult.Success -> {}
            is BiometricKeyGenerator.KeyGenResult.Failed -> {
                callback.onBiometricRequired()
                return
            }
            is BiometricKeyGenerator.KeyGenResult.Skipped ->
                { callback.onBiometricUnavailable() ; return }
        }
        // The when above returns on Failed and Skipped, so only Success reaches this cast.
        val keyPair = (keyGenResult as BiometricKeyGenerator.KeyGenResult.Success).keyPair
        // Asking the keystore provider's KeyFactory for a KeyInfo spec yields the alias under
        // which the private key is stored. If no spec can be produced, the error is logged and the
        // alias stays null. The key is then still saved, but later counted as a plain SSH key
        // rather than a biometric one.
        val keystoreAlias = try {
            val privateKeySpec =
                KeyFactory
                    .getInstance(keyPair.private.algorithm, TermiusApplication.KEYSTORE_PROVIDER)
                    .getKeySpec(keyPair.private, KeyInfo::class.java)
            (privateKeySpec as KeyInfo).keystoreAlias
        } catch (e: InvalidKeySpecException) {
            ErrorLogger.e(e)
            null
        }
        val publicKeyValue = withContext(genDispatcher) {
            Keygen.generateSshKeyFromDERPublicKey(keyPair.public.encoded)
        }
        // The timestamp uses a 24-hour clock and the English locale, so its text does not vary
        // with the device language.
        val model = SshKeyDBModel(
            name,
            null,
            null,
            publicKeyValue,
            "EC",
            keystoreAlias,
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
        )
        // postItem returns an id that is written to idInDatabase before the model reaches the
        // callback, and counts are collected afterwards in the same IO block.
        val keyCreatedEvent = withContext(ioDispatcher) {
            val itemServerId = sshKeyApiAdapter.postItem(model)
            model.idInDatabase = itemServerId
            collectKeyCounts()
        }
        avoAnalytics.trackKeychainCounts(
            keyCreatedEvent.biometricKeys,
            keyCreatedEvent.sshKeys,
            keyCreatedEvent.identities,
            keyCreatedEvent.certificates,
            KeychainLocation.SEPKEY,
            KeyOrigin.GENERATED,
            KeychainItemType.BIOMETRIC_KEY
        )
        // The non-null assertion throws a NullPointerException if the public key conversion
        // returned null, and in that case no callback fires.
        callback.onKeyCreated(model, publicKeyValue!!)
    }
}
