package app.keytype

import com.valmenex.termius.libtermius.Keygen
import keytypes.KeyType

/**
 * Names an SSH key's type: from the terminal library's type code (0 RSA, 1 DSA, 2 ECDSA,
 * 3 Ed25519, 4 and 5 the security-key types), from a stored type name, or from the private key.
 */
class KeyTypeResolver {

    private val types = listOf(
        KeyType.RsaKeyType, KeyType.DsaKeyType, KeyType.EcdsaKeyType, KeyType.Ed25519KeyType,
        KeyType.FidoKeyType, KeyType.FidoKeyTypes,
    )

    fun keyTypeFromCode(code: Int): KeyType = types.getOrNull(code) ?: KeyType.UnknownKeyType

    fun keyTypeFromName(name: String): KeyType =
        types.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: KeyType.UnknownKeyType

    /**
     * The type name read from the private key; when the key can't be read, the [keyType] hint if
     * there is one, else "Unknown format".
     */
    fun formatKeyType(keyType: String?, privateKey: String): String {
        val resolved = keyTypeFromCode(Keygen.getKeyTypeFromPrivateKey(privateKey))
        return when {
            resolved != KeyType.UnknownKeyType -> resolved.name
            !keyType.isNullOrBlank() -> keyType
            else -> "Unknown format"
        }
    }
}
