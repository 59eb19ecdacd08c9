package common;

/**
 * Posted on the event bus to unlock (enabled) or lock closed the navigation drawer.
 */
public final class DrawerIndicatorEvent {
    public final boolean enabled;

    public DrawerIndicatorEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
