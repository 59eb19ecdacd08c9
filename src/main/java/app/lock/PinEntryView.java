package app.lock;

/**
 * Callbacks and display controls for PIN entry.
 */
public interface PinEntryView {
    void onPinCancelled();
    void clearPin();
    void setHintVisible(boolean z);
    void setKeypadEnabled(boolean z);
    void setTitle(String str);
    void onPinEntered();
    void showHint();
}
