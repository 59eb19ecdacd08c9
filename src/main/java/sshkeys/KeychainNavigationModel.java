package sshkeys;

import app.dialogs.DialogBuilder;

/**
 * What the keychain screen asks of its activity: the dialog builder for its confirmations, and
 * word to pass on when its keys change.
 */
public class KeychainNavigationModel {

    private final DialogBuilder dialogBuilder;
    private Runnable onKeysUpdatedListener;

    public KeychainNavigationModel(DialogBuilder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
    }

    public DialogBuilder getDialogBuilder() {
        return dialogBuilder;
    }

    public void setOnKeysUpdatedListener(Runnable onKeysUpdatedListener) {
        this.onKeysUpdatedListener = onKeysUpdatedListener;
    }

    public void notifyKeysUpdated() {
        if (onKeysUpdatedListener != null) {
            onKeysUpdatedListener.run();
        }
    }
}
