package com.server.auditor.ssh.client.navigation;

import app.history.HistoryActions;

/**
 * The main screen's listener for the history list's actions. The history actions report nothing
 * through it yet; it keeps the listener manager that made it.
 */
class HistoryItemListener implements HistoryActions.HistoryListener {

    private final SshNavigationDrawerActivity.ListenerManager listenerManager;

    HistoryItemListener(SshNavigationDrawerActivity.ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }
}
