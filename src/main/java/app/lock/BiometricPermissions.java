/*
 * Reports whether biometric use is permitted: true when the fingerprint permission is granted, or
 * when the stored SDK level is at least 28 and the biometric permission is granted.
 */
package app.lock;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.app.TermiusApplication;

public final class BiometricPermissions {
    private final int sdkVersion;

    public BiometricPermissions(int i) {
        this.sdkVersion = i;
    }

    private final boolean hasBiometricPermission() {
        return this.sdkVersion >= 28 && ContextCompat.checkSelfPermission(TermiusApplication.getAppContext(), "android.permission.USE_BIOMETRIC") == 0;
    }

    private final boolean hasFingerprintPermission() {
        return ContextCompat.checkSelfPermission(TermiusApplication.getAppContext(), "android.permission.USE_FINGERPRINT") == 0;
    }

    public final boolean canUseBiometrics() {
        // The non-short-circuit | runs both permission checks every time.
        return hasFingerprintPermission() | hasBiometricPermission();
    }
}
