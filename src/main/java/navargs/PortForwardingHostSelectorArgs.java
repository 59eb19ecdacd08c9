/*
 * Rebuilds the host selector's single argument, the PortForwardingWizardData, from a Bundle and
 * writes it back. fromBundle fills a private map under the key "wizardData". getWizardData and
 * getTarget read it from that map, and toBundle puts it back under the same key.
 */
package navargs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData;

import java.util.HashMap;

/**
 * Navigation arguments of the wizard's host selector: the wizard data of the rule being made.
 */
public class PortForwardingHostSelectorArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private PortForwardingHostSelectorArgs() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static PortForwardingHostSelectorArgs fromBundle(@NonNull Bundle bundle) {
        PortForwardingHostSelectorArgs __result = new PortForwardingHostSelectorArgs();
        // Gives the bundle this class's loader so the stored Parcelable can be recreated.
        bundle.setClassLoader(PortForwardingHostSelectorArgs.class.getClassLoader());
        // Only the key's presence is checked. A key that holds null passes, and null is stored in
        // the map.
        if (!bundle.containsKey("wizardData")) {
            throw new IllegalArgumentException("Required argument \"wizardData\" is missing and does not have an "
                    + "android:defaultValue");
        }
        __result.arguments.put("wizardData", bundle.getParcelable("wizardData"));
        return __result;
    }

    @NonNull
    public PortForwardingWizardData getWizardData() {
        return (PortForwardingWizardData) arguments.get("wizardData");
    }

    /** The rule the host is picked for (the wizard data). */
    @NonNull
    public PortForwardingWizardData getTarget() {
        return getWizardData();
    }

    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        __result.putParcelable("wizardData", getWizardData());
        return __result;
    }
}
