package app.navigation;

/**
 * Marks a list or editor screen of the navigation graph; nothing calls through it.
 */
public interface ListScreenCallbacks {
}
