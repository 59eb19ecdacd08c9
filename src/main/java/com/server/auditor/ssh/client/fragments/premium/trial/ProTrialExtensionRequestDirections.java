/*
 * Builds the NavDirections for each exit of the trial extension request screen. Only the success
 * action carries an argument: the extended-until Calendar, stored as a Serializable under
 * "extendedUntilDate". The rejection and failure actions carry none.
 */
package com.server.auditor.ssh.client.fragments.premium.trial;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.Calendar;

/**
 * Navigation actions out of the trial extension request screen: the extended date, the rejection
 * and the failure screens.
 */
public class ProTrialExtensionRequestDirections {
    /**
     * Private, so the class serves only as a holder of its static factories.
     */
    private ProTrialExtensionRequestDirections() {
    }

    @NonNull
    public static NavDirections successfullyExtended(@NonNull Calendar extendedUntilDate) {
        // The Bundle is built once per call, so every getArguments call on the returned directions
        // hands back this same instance.
        Bundle arguments = new Bundle();
        arguments.putSerializable("extendedUntilDate", extendedUntilDate);
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.successfullyExtended;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                return arguments;
            }
        };
    }

    @NonNull
    public static NavDirections endOfTrialOopsScreen() {
        return new ActionOnlyNavDirections(R.id.action_proTrialExtensionRequest_to_endOfTrialOopsScreen);
    }

    @NonNull
    public static NavDirections extensionRejectedScreen() {
        return new ActionOnlyNavDirections(R.id.action_proTrialExtensionRequest_to_extensionRejectedScreen);
    }
}
