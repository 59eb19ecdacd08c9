/*
 * Reports, through a caller-supplied callback, whether the device can authenticate with strong
 * biometrics right now. Each call to checkBiometricAvailability asks the BiometricManager once and
 * invokes exactly one of the two callback methods, and nothing is cached between calls.
 */
package app.biometric;

import androidx.biometric.BiometricManager;

import kotlin.jvm.internal.Intrinsics;

public final class BiometricChecker {
    private final BiometricManager biometricManager;
    private final BiometricCallback callback;

    public BiometricChecker(BiometricManager biometricManager, BiometricCallback biometricCallback)
    {
        Intrinsics.checkNotNullParameter(biometricManager, "biometricManager");
        Intrinsics.checkNotNullParameter(biometricCallback, "callback");

        this.biometricManager = biometricManager;
        this.callback = biometricCallback;
    }

    public final void checkBiometricAvailability()
    {
        int canAuthenticateResult =
            biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Only BIOMETRIC_SUCCESS counts as available; every other status returned by
        // canAuthenticate goes to onUnavailable.
        if (canAuthenticateResult == BiometricManager.BIOMETRIC_SUCCESS) {
            callback.onAvailable();
        } else {
            callback.onUnavailable();
        }
    }

    public interface BiometricCallback
    {
        void onUnavailable();

        void onAvailable();
    }
}
