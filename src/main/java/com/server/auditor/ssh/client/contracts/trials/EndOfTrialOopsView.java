package com.server.auditor.ssh.client.contracts.trials;

import moxy.MvpView;

/**
 * Moxy view contract for the screen that tells a purchase or restore did not go through.
 */
public interface EndOfTrialOopsView extends MvpView {
    void showFirstAttach();
    void showTrialEnded();
    void showUpgrade();
}
