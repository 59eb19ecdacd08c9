package keys

import app.crypto.MemberCrypto
import app.sync.keys.AesEncryptionParams
import app.sync.keys.Encryptor

/** The team vault key as the server keeps it for this member: wrapped for the member's key pair. */
class EncryptedKeyData(
    val memberCertificate: ByteArray,
    val memberVector: String,
    val privateKeyWithWrappedAesKey: ByteArray,
    val orderIndex: Long,
    val memberCrypto: MemberCrypto.Factory,
)

/** What the team's shared records are opened with: the wrapped team key and the account's AES keys. */
class KeyDecryptionParams(
    val encryptedPrivateKey: EncryptedKeyData,
    val aesParams: AesEncryptionParams,
)

/**
 * The team key a member reads the team's shared groups and hosts with. The trial extension only
 * counts the shared records by their ids, which are not encrypted, so the records are passed on
 * as they come.
 */
class TeamKeyParams(
    val params: KeyDecryptionParams,
    val isOwner: Boolean,
    val defaultKeyName: String,
) : Encryptor {

    override fun <T> decrypt(value: Any, type: Class<T>): T = type.cast(value)
}
