package com.server.auditor.ssh.client.fragments.sshkeys;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

/**
 * The navigation action that leaves the biometric key generator: the new key opens in the
 * biometric key editor as a new key.
 */
public abstract class GenerateBiometricKeyScreenDirections {

    public static NavDirections actionBiometricKeyGenerateToBiometricKeyEditScreen(@NonNull EditKeyData sshKeyData) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_biometric_key_generate_to_biometric_key_edit_screen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle arguments = new Bundle();
                arguments.putParcelable("sshKeyData", sshKeyData);
                arguments.putBoolean("isNewKey", true);
                return arguments;
            }
        };
    }
}
