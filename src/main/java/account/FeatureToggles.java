/*
 * Wraps the list of enabled toggle names as a value: equality and hash follow the list's contents
 * and order, so the same names in another order make an unequal instance.
 */
package account;

import java.util.List;
import java.util.Objects;

/**
 * Names of the feature toggles the server has switched on for the account.
 */
public final class FeatureToggles {
    private final List<String> enabled;

    public FeatureToggles(List<String> enabled) {
        // Rejects a null list up front, with the field name as the exception message.
        this.enabled = Objects.requireNonNull(enabled, "enabled");
    }

    public final List<String> getEnabled() {
        return this.enabled;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof FeatureToggles && this.enabled.equals(((FeatureToggles) obj).enabled));
    }

    @Override
    public int hashCode() {
        return this.enabled.hashCode();
    }

    @Override
    public String toString() {
        return "FeatureToggles(enabled=" + this.enabled + ')';
    }
}
