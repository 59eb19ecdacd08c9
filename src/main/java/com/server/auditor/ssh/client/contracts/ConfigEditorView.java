package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * A host or group config editor: editing is switched on (after an app-lock unlock when a lock is
 * set) or off.
 */
public interface ConfigEditorView extends MvpView {
    void onEditingEnabled();
    void onEditingDisabled();
    void requestUnlock();
}
