package keys

import com.server.auditor.ssh.client.synchronization.FailedToEncryptException
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EncryptedEntityModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EntityChangePasswordModel

/**
 * Encrypts the user's own entities with the crypto system's cipher (values pass unchanged when
 * encryption is off).
 */
class PersonalCryptor(
    private val cryptoSystem: CryptoSystem,
    private val isEncryptionEnabled: Boolean,
    val role: String,
) : AutoCloseable {

    /** Encrypts the model's content in place. */
    @Throws(FailedToEncryptException::class)
    fun encryptModel(model: EntityChangePasswordModel, type: Class<*>) {
        if (!isEncryptionEnabled || model !is EncryptedEntityModel) return
        model.content = cryptoSystem.cipher.encryptValue(model.content)
            ?: throw FailedToEncryptException("Unable to encrypt ${type.simpleName}")
    }

    override fun close() = Unit
}
