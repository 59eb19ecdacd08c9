package com.server.auditor.ssh.client.help;

import androidx.lifecycle.ViewModel;

/**
 * Keeps the help desk's navigation host across configuration changes.
 */
public class HelpDeskNavigationModel extends ViewModel implements HelpDeskNavigator {

    private Callbacks callbacks;

    @Override
    public void createMainView(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onCleared() {
        callbacks = null;
    }
}
