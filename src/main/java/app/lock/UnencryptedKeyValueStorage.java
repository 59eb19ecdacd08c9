/*
 * Stores byte values in a KeyValueRepository without encryption, as Base64 text under the SHA-256
 * text of each key. get returns the default when an entry is missing, empty or fails to decode,
 * and contains likewise treats an empty value as absent. init has nothing to prepare, and
 * putNotSupported always throws.
 */
package app.lock;

import android.util.Base64;

import app.keystore.KeyValueStorage;
import app.di.KeyValueRepository;
import app.sync.keys.BytesToTextUtil;
import kotlin.jvm.internal.Intrinsics;

public final class UnencryptedKeyValueStorage extends KeyValueStorage {
    private final KeyValueRepository repository;

    public UnencryptedKeyValueStorage(KeyValueRepository keyValueRepository) {
        Intrinsics.checkNotNullParameter(keyValueRepository, "keyValueRepository");
        this.repository = keyValueRepository;
    }

    @Override
    public byte[] get(String key, byte[] defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");

        // Every method hashes the key the same way, so the repository holds only hashed keys and
        // put, get, remove and contains stay consistent.
        String sha256 = BytesToTextUtil.getSha256(key);
        String value = getRepository().getString(sha256, "");
        
        // Example: after put(k, {1,2,3}) the entry is "AQID", which decodes back to {1,2,3}; a
        // decode failure keeps the caller's default.
        if (value != null && !value.isEmpty()) {
            byte[] bytes;
            try {
                bytes = decodeBase64(value);
            } catch (Throwable th) {
                bytes = defaultValue;
            }
            defaultValue = bytes;
        }
        return defaultValue;
    }

    @Override
    public void init() {
    }

    @Override
    public void put(String key, byte[] value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        
        String sha256 = BytesToTextUtil.getSha256(key);
        getRepository().edit().putString(sha256, encodeBase64(value)).apply();
    }

    @Override
    public void putNotSupported(String key, byte[] value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        // It should never be called.
        throw new IllegalStateException("do not use this function");
    }

    @Override
    public void remove(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        String sha256 = BytesToTextUtil.getSha256(key);
        getRepository().edit().remove(sha256).apply();
    }

    @Override
    public boolean contains(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        String sha256 = BytesToTextUtil.getSha256(key);
        // Requires a non-empty value as well as a present entry, matching get, which returns the
        // default for an empty one.
        if (getRepository().contains(sha256)) {
            CharSequence value = getRepository().getString(sha256, "");
            return value != null && value.length() != 0;
        }
        return false;
    }

    @Override
    public KeyValueRepository getRepository() {
        return this.repository;
    }

    private byte[] decodeBase64(String base64String) {
        // Flag 2 is Base64.NO_WRAP, the same flag encodeBase64 uses, so stored text has no line
        // breaks.
        byte[] bytes = Base64.decode(base64String, 2);
        Intrinsics.checkNotNullExpressionValue(bytes, "decode(...)");
        return bytes;
    }

    private String encodeBase64(byte[] bytes) {
        String encoded = Base64.encodeToString(bytes, 2);
        Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
        return encoded;
    }
}
