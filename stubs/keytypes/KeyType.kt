// Stand-in for the terminal library's SSH key types (renamed package keytypes; also imported as
// keys., e8., app.ssh.keytypes. and app.models.KeyType): each type with the name stored in a key's
// record. The seven types are all there are (callers switch over them without an else branch);
// the other names callers use are aliases of the two security-key types.
package keytypes

sealed class KeyType(val typeName: String) {

    /** The name stored as the key's type. */
    open val name: String get() = typeName

    object RsaKeyType : KeyType("RSA")
    object DsaKeyType : KeyType("DSA")
    object EcdsaKeyType : KeyType("ECDSA")
    object Ed25519KeyType : KeyType("ED25519")

    /** A security-key ECDSA key (sk-ecdsa-sha2-nistp256@openssh.com, Keygen type 4). */
    object FidoKeyType : KeyType("FIDO")

    /** A security-key Ed25519 key (sk-ssh-ed25519@openssh.com, Keygen type 5). */
    object FidoKeyTypes : KeyType("FIDO2")
    object UnknownKeyType : KeyType("")

    companion object {
        val FidoEcdsa: KeyType get() = FidoKeyType
        val FidoEd25519: KeyType get() = FidoKeyTypes
        val FIDO2_RSA_withFingerprint: KeyType get() = FidoKeyTypes
    }
}
