package app.lock;

import app.keystore.KeyValueStorage;

/**
 * Base of a PIN setting kept in the key-value storage: the entry's key and length, the hash that
 * marks it disabled, and the salt used when nothing is stored.
 */
public abstract class ActivityHelper {

    protected final KeyValueStorage keyValueStorage;

    protected ActivityHelper(KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
    }

    public abstract byte[] getSalt();

    public abstract byte[] getHash();

    public abstract String getKey();

    public abstract int getLength();
}
