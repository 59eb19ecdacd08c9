/*
 * Copies a wire personal key set's public key and encrypted private key into PersonalKeySetData,
 * one field each.
 */
package account;

import unnamed.CredentialsOuterClass;

public final class PersonalKeySetMapper {
    private PersonalKeySetMapper() {
    }

    public static PersonalKeySetData map(CredentialsOuterClass.PersonalKeySet keySet) {
        return new PersonalKeySetData(keySet.getPublicKey(), keySet.getEncryptedPrivateKey());
    }
}
