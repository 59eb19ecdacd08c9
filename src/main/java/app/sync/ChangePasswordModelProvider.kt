/*
 * Builds the encrypted entity models a password change uploads. provide switches to the I/O
 * dispatcher, assembles a CryptoSystem from the stored public and private keys, encryption and
 * HMAC keys and their salts, checks that it initialized, then hands a PersonalCryptor to
 * encryptedModels. encryptedModels reads each synced table through its database adapter, drops
 * shared rows, converts the rest to API models and encrypts each one. The results are collected
 * into one flat list.
 */
package app.sync

import android.util.Base64
import app.crypto.KeyPairCrypto
import app.di.ServiceContainer
import app.sync.keys.AesEncryptionParams
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EntityChangePasswordModel
import keys.AesCipher
import keys.CryptoSystem
import keys.KeyPairParams
import keys.PersonalCryptor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The user's own (not shared) entities as a password change sends them, encrypted with the keys
 * stored now (ChangePasswordPresenter sends the same models). Throws IllegalStateException when the
 * stored keys can't make a cipher.
 */
class ChangePasswordModelProvider(
    private val storage: TermiusStorage,
    private val container: ServiceContainer,
    private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun provide(): List<EntityChangePasswordModel> = withContext(ioDispatcher) {
        // The public key and both salts are stored as Base64 text; a missing one stays null
        // instead of being decoded.
        val publicKey = storage.userPublicKey?.let { Base64.decode(it, Base64.NO_WRAP) }
        val cryptoSystem = CryptoSystem(
            false,
            KeyPairParams(publicKey, storage.userPrivateKey, null, null, KeyPairCrypto.Factory()),
            AesEncryptionParams(
                storage.encryptionKeySyncSafely,
                storage.getHMacKeySyncSafely(),
                storage.salt?.let { Base64.decode(it, Base64.NO_WRAP) },
                storage.hmacSalt?.let { Base64.decode(it, Base64.NO_WRAP) },
                AesCipher.Factory()
            )
        )
        // Any initStatus other than 0 stops here, before a single table is read.
        check(cryptoSystem.initStatus == 0) { "Personal cryptor initialization failed" }
        // Every database read and encryption in encryptedModels runs inside this withContext, on
        // the I/O dispatcher.
        encryptedModels(container, PersonalCryptor(cryptoSystem, storage.hasCryptoSpec(), "Owner"))
    }

    companion object {
        /**
         * The own (not shared) entities of every synced table as API models, encrypted with [cryptor];
         * SSH keys kept behind biometrics stay out.
         */
        @JvmStatic
        fun encryptedModels(container: ServiceContainer, cryptor: PersonalCryptor): List<EntityChangePasswordModel> = listOf(
            build(ChangePasswordConverters.SshKeyConverter(), container.sshKeyDBAdapter, cryptor, "biometric_alias is null"),
            build(ChangePasswordConverters.SshCertificateConverter(), container.sshCertificateDBAdapter, cryptor),
            build(ChangePasswordConverters.IdentityConverter(), container.identityDBAdapter, cryptor),
            build(ChangePasswordConverters.HostConverter(), container.hostDBAdapter, cryptor),
            build(ChangePasswordConverters.RuleConverter(), container.pfRulesDBAdapter, cryptor),
            build(ChangePasswordConverters.GroupConverter(), container.groupDBAdapter, cryptor),
            build(ChangePasswordConverters.TagConverter(), container.tagDBAdapter, cryptor),
            build(ChangePasswordConverters.SnippetConverter(), container.snippetDBAdapter, cryptor),
            build(ChangePasswordConverters.KnownHostConverter(), container.knownHostsDBAdapter, cryptor),
            build(ChangePasswordConverters.ProxyConverter(), container.proxyDBAdapter, cryptor),
            build(ChangePasswordConverters.PackageConverter(), container.snippetPackageDBAdapter, cryptor),
        ).flatten()

        /**
         * where goes to getItemList as given; only the SSH key table passes one. Rows that are not
         * SyncableModel count as not shared and are kept, and rows the converter maps to null are
         * dropped. encryptModel gets the model's runtime class, and because of also, the object
         * handed to it is the one collected.
         */
        private fun build(
            converter: ChangePasswordConverters.ConverterToApi<out EntityChangePasswordModel, *>,
            dbAdapter: DbAdapterAbstract<out SyncableModel>,
            cryptor: PersonalCryptor,
            where: String? = null,
        ): List<EntityChangePasswordModel> = dbAdapter.getItemList(where)
            .filter { !((it as? SyncableModel)?.isShared ?: false) }
            .mapNotNull { item -> converter.toApiModel(item)?.also { cryptor.encryptModel(it, it::class.java) } }
    }
}
