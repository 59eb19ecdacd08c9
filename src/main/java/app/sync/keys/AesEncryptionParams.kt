package app.sync.keys

import keys.AesCipher

/**
 * The account's symmetric keys and their salts, with the factory that builds the value cipher from
 * them (the symmetric half of a crypto system; the key pair is the other half).
 */
class AesEncryptionParams(
    val encryptionKey: ByteArray?,
    val hmacKey: ByteArray?,
    val encryptionSalt: ByteArray?,
    val hmacSalt: ByteArray?,
    val keyDerivationFactory: AesCipher.Factory
)
