/*
 * Moxy view contract for a key editor: the presenter pushes name, path and details, sets
 * visibility and enabled flags, switches loading and button states, and closes the editor or
 * reports an error.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.HelpItem;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;
import com.server.auditor.ssh.client.widget.ProgressButton;

import moxy.MvpView;

public interface KeyEditView extends MvpView {

    void showKeyName(String name);

    void setKeyEnabled(boolean enabled);

    void showEditedKey(EditKeyData keyData, String title);

    void closeKeyEditor();

    void showKeyError();

    void showKeyPath(String path);

    void showKeyDetails(String details, String extra);

    void showKeyPicker();

    void setKeyGenerated(boolean hasAccess);

    void setKeyVisible(boolean visible);

    void setKeySaveEnabled(boolean inputNotEmpty);

    void setKeyDeleteEnabled(boolean editorMode);

    void setKeyResultListener(HelpItem helpItem);

    void setKeyPassphraseVisible(boolean visible);

    void showKeyLoading();

    void setKeyPrivate(boolean isPrivate);

    /**
     * Takes the ProgressButton widget's own state type, so this contract depends on that widget
     * class.
     */
    void setButtonState(ProgressButton.ButtonState state);
}
