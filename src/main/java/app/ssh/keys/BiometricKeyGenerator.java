/*
 * Generates an EC P-256 signing key pair in the Android Keystore that can be used only after
 * strong biometric authentication, and reports the outcome as a KeyGenResult. createKeyPair checks
 * biometric capability first. It then hands a fresh alias and the injected generator to
 * tryGenerateKey. On Android 12 and later, tryGenerateKey asks for a StrongBox-backed key and
 * retries once without StrongBox when the device reports StrongBox unavailable. buildKeySpec and
 * applyStrongBox assemble the key parameters for each attempt, and both attempts of one call share
 * the same generator and alias.
 */
package app.ssh.keys;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.UUID;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BiometricKeyGenerator {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    private final BiometricManager biometricManager;
    /**
     * Factory that takes an algorithm name and returns a generator; createKeyPair asks it only for
     * EC. Because the generator is initialized with a KeyGenParameterSpec, it must be backed by
     * the Android Keystore provider.
     */
    private final Function1<String, KeyPairGenerator> keyPairGeneratorCreator;

    public BiometricKeyGenerator(
            @NonNull BiometricManager biometricManager,
            @NonNull Function1<String, KeyPairGenerator> keyPairGeneratorCreator
    ) {
        Intrinsics.checkNotNullParameter(biometricManager, "biometricManager");
        Intrinsics.checkNotNullParameter(keyPairGeneratorCreator, "keyPairGeneratorCreator");
        this.biometricManager = biometricManager;
        this.keyPairGeneratorCreator = keyPairGeneratorCreator;
    }

    /**
     * Returns the result directly without suspending; the continuation argument is not used.
     * Outcomes are Skipped when strong biometrics cannot be used, Success with the new pair, or
     * Failed when the StrongBox attempt throws anything other than StrongBoxUnavailableException.
     * Exceptions from the non-StrongBox path reach the caller.
     */
    public Object createKeyPair(Continuation<? super KeyGenResult> continuation) {
        // The generator is obtained before the capability check, so the factory is called even
        // when the result is Skipped.
        KeyPairGenerator generator = this.keyPairGeneratorCreator.invoke(KeyProperties.KEY_ALGORITHM_EC);
        // Only BIOMETRIC_SUCCESS proceeds; any other status yields Skipped without touching the
        // Keystore.
        if (this.biometricManager.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
        ) != BiometricManager.BIOMETRIC_SUCCESS) {
            return KeyGenResult.Skipped.INSTANCE;
        }

        // A random UUID gives each call a new alias, so repeated calls add Keystore entries rather
        // than replacing an earlier key. StrongBox is always requested first.
        return tryGenerateKey("hw_" + UUID.randomUUID(), true, generator);
    }

    private KeyGenResult tryGenerateKey(
            String alias,
            boolean strongBox,
            KeyPairGenerator generator
    ) {
        KeyGenResult result;
        try {
            // StrongBox is attempted only on API 31 and later. On older releases, or on the retry,
            // the else branch builds a non-StrongBox spec.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && strongBox) {
                try {
                    generator.initialize(buildKeySpec(alias, true));
                    KeyPair pair = generator.generateKeyPair();
                    Intrinsics.checkNotNull(pair);
                    result = new KeyGenResult.Success(pair);
                } catch (StrongBoxUnavailableException ignored) {
                    // Retries with the same alias and generator but with strongBox false, which
                    // takes the else branch, so the recursion goes at most one level deep.
                    result = tryGenerateKey(alias, false, generator);
                } catch (Exception ignoredPair) {
                    result = KeyGenResult.Failed.INSTANCE;
                }
            } else {
                generator.initialize(buildKeySpec(alias, false));
                KeyPair pair2 = generator.generateKeyPair();
                Intrinsics.checkNotNull(pair2);
                result = new KeyGenResult.Success(pair2);
            }
            return result;
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this path never returns a value.
            throw sneakyThrow(throwable);
        }
    }

    private KeyGenParameterSpec buildKeySpec(String alias, boolean strongBox) {
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_SIGN
        );
        applyStrongBox(builder, strongBox);
        builder.setDigests(KeyProperties.DIGEST_SHA256);
        // On API 30 and later, the call below limits authentication to strong biometrics with a
        // timeout of 0, so every signing operation needs its own authentication. Older releases
        // keep the platform's default authentication settings.
        builder.setUserAuthenticationRequired(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setUserAuthenticationParameters(
                    0,
                    KeyProperties.AUTH_BIOMETRIC_STRONG
            );
        }

        // For the EC algorithm, a 256-bit size selects the P-256 curve.
        builder.setKeySize(256);
        KeyGenParameterSpec spec = builder.build();
        Intrinsics.checkNotNullExpressionValue(spec, "run(...)");
        return spec;
    }

    /**
     * setIsStrongBoxBacked exists from API 28. tryGenerateKey passes true only on API 31 or later,
     * so the version check here always holds in that case.
     */
    private void applyStrongBox(KeyGenParameterSpec.Builder builder, boolean strongBox) {
        if (strongBox && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setIsStrongBoxBacked(true);
        }
    }

    // Rethrows checked exceptions from key generation unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Result of createKeyPair. The private constructor limits subclasses to the three nested ones:
     * Success, which carries the pair, and the Failed and Skipped singletons, which callers can
     * compare against INSTANCE.
     */
    public static abstract class KeyGenResult {

        public static final class Success extends KeyGenResult {
            private final KeyPair keyPair;

            public Success(@NonNull KeyPair keyPair) {
                super();
                Intrinsics.checkNotNullParameter(keyPair, "keyPair");
                this.keyPair = keyPair;
            }

            public KeyPair getKeyPair() {
                return this.keyPair;
            }

            public int hashCode() {
                return this.keyPair.hashCode();
            }

            public String toString() {
                return "Success(keyPair=" + this.keyPair + ")";
            }

            /**
             * Two Success results are equal when their key pairs are equal, which matches
             * hashCode, since that also uses only the pair.
             */
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                } else if (!(obj instanceof KeyGenResult.Success)) {
                    return false;
                } else {
                    KeyGenResult.Success other = (KeyGenResult.Success)obj;
                    if (!Intrinsics.areEqual(this.keyPair, other.keyPair)) {
                        return false;

                    } else {
                        return true;
                    }
                }
            }
        }

        public static final class Failed extends KeyGenResult {
            public static final KeyGenResult.Failed INSTANCE = new KeyGenResult.Failed();

            private Failed() {
                super();
            }
        }

        public static final class Skipped extends KeyGenResult {
            public static final KeyGenResult.Skipped INSTANCE = new KeyGenResult.Skipped();

            private Skipped() {
                super();
            }
        }

        private KeyGenResult() {
        }
    }
}
