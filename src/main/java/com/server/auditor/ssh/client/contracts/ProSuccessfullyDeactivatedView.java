package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Moxy view contract for the screen that confirms the Pro plan was deactivated.
 */
public interface ProSuccessfullyDeactivatedView extends MvpView {
    void observeEvents();
    void closeScreen();
}
