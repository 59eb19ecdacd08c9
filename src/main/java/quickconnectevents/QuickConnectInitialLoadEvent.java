package quickconnectevents;

/**
 * Posted on the app's event bus when the quick connect screen is first shown, asking for its
 * initial data.
 */
public class QuickConnectInitialLoadEvent {
}
