/*
 * Chooses and initializes the KeyValueStorage backend for app-lock data, keyed to the SDK level
 * recorded on first use rather than the current one. selectStorage records the passed level under
 * a fixed preference key if it is absent. It then picks unencrypted storage for a recorded 0, or
 * when there is no KeyStore and the repository started empty. Otherwise it picks RSA below 23 and
 * AES from 23 up. On any failure it falls back to unencrypted storage only for an initially empty
 * repository, and otherwise the error reaches the caller.
 */
package app.lock;

import app.di.KeyValueRepository;
import app.keystore.AesKeyStorage;
import app.keystore.KeyStoreException2;
import app.keystore.RsaKeyStorage;
import app.keystore.KeyValueStorage;
import app.logging.ErrorLogger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.security.KeyStore;

public final class AppLockKeyStoreSetup {

    public static final Companion companion = new Companion(null);
    /**
     * Preference key holding the SDK level the storage choice was made under; a stored 0 pins
     * unencrypted storage.
     */
    private final String sdkVersionKey = "applock_storage_api_int";

    public AppLockKeyStoreSetup() {
    }

    public final KeyValueStorage selectStorage(KeyStore keyStore, KeyValueRepository keyValueRepository, int i) {
        KeyValueStorage storage;
        Intrinsics.checkNotNullParameter(keyValueRepository, "keyValueRepository");
        // Taken before any write, so the first-run putInt below does not count as existing data.
        boolean empty = keyValueRepository.getAll().keySet().isEmpty();
        try {
            int storedSdkInt;
            if (!keyValueRepository.contains(this.sdkVersionKey)) {
                keyValueRepository.edit().putInt(this.sdkVersionKey, i).commit();
                storedSdkInt = i;
            } else {
                storedSdkInt = keyValueRepository.getInt(this.sdkVersionKey, i);
            }
            // A recorded level above the current one, e.g. 28 stored and 26 now, is only logged;
            // the recorded level still drives the choice below.
            if (storedSdkInt > i) {
                String errorMessage = "Actual sdk version is lower than currently uses " + storedSdkInt + "/" + i + ".";
                ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                errorLogger.logError(new KeyStoreException2(errorMessage));
                errorLogger.logWarning(errorMessage);
            }
            if (storedSdkInt == 0) {
                keyValueRepository.edit().putInt(this.sdkVersionKey, 0).commit();
                storage = new UnencryptedKeyValueStorage(keyValueRepository);
            } else if (keyStore == null) {
                // Existing data needs the KeyStore, so a non-empty repository fails here; an empty
                // one is switched to unencrypted storage and recorded as 0.
                if (!empty) {
                    ErrorLogger.INSTANCE.logWarning("AndroidKeyStore is required to decrypt data (sdkInt " + storedSdkInt + ")");
                    throw new KeyStoreException2("");
                }
                keyValueRepository.edit().putInt(this.sdkVersionKey, 0).commit();
                storage = new UnencryptedKeyValueStorage(keyValueRepository);
            } else {
                // Example: a recorded 21 selects RsaKeyStorage and a recorded 23 or higher selects
                // AesKeyStorage, even if the device level has changed since.
                storage = storedSdkInt < 23
                        ? new RsaKeyStorage(keyStore, keyValueRepository)
                        : new AesKeyStorage(keyStore, keyValueRepository);
            }
            storage.init();
        } catch (Throwable th) {
            ErrorLogger.INSTANCE.logError(th);
            // Only a repository that was empty before the call gets the unencrypted fallback;
            // otherwise the original error is rethrown.
            if (!empty) {
                throw th;
            }
            keyValueRepository.edit().putInt(this.sdkVersionKey, 0).commit();
            UnencryptedKeyValueStorage fallbackStorage = new UnencryptedKeyValueStorage(keyValueRepository);
            storage = fallbackStorage;
            fallbackStorage.init();
        }
        return storage;
    }

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

}
