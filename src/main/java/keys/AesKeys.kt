package keys

/** The Base64 iv, salt and nonce stored for the account; a cipher is usable only once iv and salt exist. */
class AesKeys(
    val iv: String?,
    val salt: String?,
    val nonce: String?
)
