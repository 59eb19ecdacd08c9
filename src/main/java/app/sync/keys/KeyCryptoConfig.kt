package app.sync.keys

import app.crypto.MemberCrypto

/**
 * The keys a vault's data is encrypted with: a key pair and the vault key; for a team vault also
 * the key's server id and the member crypto that unwraps it.
 */
class KeyCryptoConfig(
    val publicKeyContent: ByteArray,
    val privateKeyContent: ByteArray?,
    val encryptionVaultKeyContent: ByteArray,
    val encryptionVaultKeyId: Long? = null,
    val vaultKeyDecryptionProvider: MemberCrypto.Factory? = null,
)

/** The personal vault's keys, used when the account's data is encrypted. */
class PersonalKeyCrypto(
    val isEncryptionEnabled: Boolean,
    val cryptoKeyParams: KeyCryptoConfig,
    val aesParams: AesEncryptionParams,
)

/** The team's default vault keys. */
class VaultKeyCrypto(
    val cryptoKeyParams: KeyCryptoConfig,
    val aesParams: AesEncryptionParams,
)
