package account;

/** The account's personal key set as sign-in hands it over: the public key and the encrypted private key. */
public final class PersonalKeySetData {
    private final String publicKey;
    private final String encryptedPrivateKey;

    public PersonalKeySetData(String publicKey, String encryptedPrivateKey) {
        this.publicKey = publicKey;
        this.encryptedPrivateKey = encryptedPrivateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getEncryptedPrivateKey() {
        return encryptedPrivateKey;
    }
}
