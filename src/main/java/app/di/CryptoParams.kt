package app.di

/**
 * This device's key pair for the team key exchange, as the team key decryption reads it:
 * [encryptedData] is the public key, [iv] the private key.
 */
class CryptoParams(
    val encryptedData: ByteArray,
    val iv: ByteArray,
)
