// Stand-in for the terminal library's SSH key types (renamed package keytypes; also imported as
// keys., e8., app.ssh.keytypes. and app.models.KeyType): each type with the name stored in a key's
// record.
package keytypes

sealed class KeyType(val typeName: String) {

    /** The name stored as the key's type. */
    open val name: String get() = typeName

    object RsaKeyType : KeyType("RSA")
    object DsaKeyType : KeyType("DSA")
    object EcdsaKeyType : KeyType("ECDSA")
    object Ed25519KeyType : KeyType("ED25519")

    /** A security-key (FIDO) key. */
    object FidoKeyType : KeyType("FIDO")

    /** A FIDO2 (WebAuthn) key. */
    object FidoKeyTypes : KeyType("FIDO2")
    object FidoEcdsa : KeyType("ECDSA-SK")
    object FidoEd25519 : KeyType("ED25519-SK")

    /** A FIDO2 key kept as an RSA pair behind the device's fingerprint check. */
    object FIDO2_RSA_withFingerprint : KeyType("FIDO2-RSA")
    object UnknownKeyType : KeyType("")
}
