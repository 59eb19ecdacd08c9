/*
 * A feature switch that is fixed on: isEnabled always returns true.
 */
package app.hostmenu;

public abstract class FeatureFlags {
    public static final boolean isEnabled() {
        return true;
    }
}
