package keys

import app.crypto.KeyPairCrypto

/** The asymmetric half of a crypto system: the personal key pair, the vault key it guards, and its crypto factory. */
class KeyPairParams(
    val publicKey: ByteArray?,
    val privateKey: ByteArray?,
    val encryptionKey: ByteArray?,
    val password: ByteArray?,
    val cryptoFactory: KeyPairCrypto.Factory,
)
