package keys

import app.sync.keys.AesEncryptionParams
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * The account's crypto system: the value cipher from the symmetric keys (with the stored iv and
 * salt) and the key pair. [initStatus] is 0 once the cipher has its keys.
 */
class CryptoSystem(
    val isShared: Boolean,
    val asymmetric: KeyPairParams,
    symmetric: AesEncryptionParams,
) {
    private val storage = TermiusStorage.getInstance()

    val cipher: AesCipher = symmetric.keyDerivationFactory.create(
        true,
        AesKeys(storage.iv, storage.salt, storage.nonce),
        symmetric
    )

    val initStatus: Int
        get() = if (cipher.isInitialized) 0 else 1
}
