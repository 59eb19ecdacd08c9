package common;

/**
 * A screen that finishes its pending work (e.g. saves an editor) when the drawer asks it to.
 */
public interface DoneListener {
    void onDone();
}
