/*
 * Holds the rule editor's single argument, wizardData, in a map. The map is filled either by the
 * Builder or by fromBundle. toBundle writes the value back as a parcelable under the same key, so
 * it survives a round trip through fromBundle.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData;

import java.util.HashMap;

/**
 * Navigation arguments of the rule editor opened for an existing rule: the wizard data filled
 * from the stored rule.
 */
public class PortForwardingEditRuleArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private PortForwardingEditRuleArgs() {
    }

    @SuppressWarnings("unchecked")
    private PortForwardingEditRuleArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static PortForwardingEditRuleArgs fromBundle(@NonNull Bundle bundle) {
        PortForwardingEditRuleArgs __result = new PortForwardingEditRuleArgs();
        // Setting the class loader lets the parcelable be read with the app's classes.
        bundle.setClassLoader(PortForwardingEditRuleArgs.class.getClassLoader());
        // A bundle without the key is rejected instead of giving empty arguments.
        if (!bundle.containsKey("wizardData")) {
            throw new IllegalArgumentException("Required argument \"wizardData\" is missing and does not have an "
                    + "android:defaultValue");
        }
        __result.arguments.put("wizardData", bundle.getParcelable("wizardData"));
        return __result;
    }

    @NonNull
    public PortForwardingWizardData getWizardData() {
        // The value is cast back from the untyped map.
        return (PortForwardingWizardData) arguments.get("wizardData");
    }

    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        __result.putParcelable("wizardData", getWizardData());
        return __result;
    }

    public static final class Builder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public Builder(@NonNull PortForwardingWizardData wizardData) {
            // Java callers can pass null despite @NonNull, so null is rejected here.
            if (wizardData == null) {
                throw new IllegalArgumentException("Argument \"wizardData\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("wizardData", wizardData);
        }

        @NonNull
        public PortForwardingEditRuleArgs build() {
            // The constructor copies the map, so later changes to the builder do not reach the
            // built arguments.
            return new PortForwardingEditRuleArgs(arguments);
        }
    }
}
