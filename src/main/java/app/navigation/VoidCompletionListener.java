/*
 * Declares a callback with one no-argument method signalling completion.
 */
package app.navigation;

public interface VoidCompletionListener {
    void onDone();
}
