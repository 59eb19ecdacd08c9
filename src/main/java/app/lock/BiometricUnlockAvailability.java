/*
 * Decides whether biometric unlock should be offered; isAvailable needs permission, a usable
 * authenticator and the user's stored preference all at once.
 */
package app.lock;

import androidx.biometric.BiometricManager;

import kotlin.jvm.internal.Intrinsics;

public final class BiometricUnlockAvailability {
    private final BiometricPermissions biometricPermissions;
    private final BiometricManager biometricManager;
    private final TouchIdPreference unlockPreferences;

    public BiometricUnlockAvailability(BiometricPermissions biometricPermissionsRepository, 
                                     TouchIdPreference biometricUnlockPreferenceRepository, 
                                     BiometricManager biometricManager) {
        Intrinsics.checkNotNullParameter(biometricPermissionsRepository, "biometricPermissionsRepository");
        Intrinsics.checkNotNullParameter(biometricUnlockPreferenceRepository, "biometricUnlockPreferenceRepository");
        Intrinsics.checkNotNullParameter(biometricManager, "biometricManager");
        this.biometricPermissions = biometricPermissionsRepository;
        this.unlockPreferences = biometricUnlockPreferenceRepository;
        this.biometricManager = biometricManager;
    }

    public final boolean isAvailable() {
        boolean hasHardware = this.biometricPermissions.canUseBiometrics() 
                && this.biometricManager.canAuthenticate(255) == 0;
        // Read even when the check above already failed, since the two results are only combined
        // afterwards.
        boolean isEnabled = this.unlockPreferences.isTouchIdEnabled();
        return hasHardware && isEnabled;
    }
}
