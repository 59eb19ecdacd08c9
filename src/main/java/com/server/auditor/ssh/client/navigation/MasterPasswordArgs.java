package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * The arguments of the master password flow (NavigationPopUpWhenLargeProtectedActivity): the
 * account's email, which the flow's first screen asks the password for.
 */
public class MasterPasswordArgs implements androidx.navigation.NavArgs {

    private final Bundle arguments;

    private MasterPasswordArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder(@NonNull String email) {
            arguments.putString("email", email);
        }

        @NonNull
        public MasterPasswordArgs build() {
            return new MasterPasswordArgs(new Bundle(arguments));
        }
    }
}
