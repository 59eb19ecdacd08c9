package app.navigation;

/**
 * Posted on the shared event bus when a screen shows or hides the search in the toolbar
 * (false while an action mode or an editor covers it, true when it comes back).
 */
public final class SearchStateEvent {
    public final boolean isVisible;

    public SearchStateEvent(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
