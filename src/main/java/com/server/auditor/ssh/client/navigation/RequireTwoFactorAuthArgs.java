package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * The arguments of the two-factor flow (RequireTwoFactorAuthActivity): what the flow is to do,
 * as its intent action names it (e.g. "actionTwoFactorEnable").
 */
public class RequireTwoFactorAuthArgs implements androidx.navigation.NavArgs {

    private final Bundle arguments;

    private RequireTwoFactorAuthArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder(@NonNull String action) {
            arguments.putString("action", action);
        }

        @NonNull
        public RequireTwoFactorAuthArgs build() {
            return new RequireTwoFactorAuthArgs(new Bundle(arguments));
        }
    }
}
