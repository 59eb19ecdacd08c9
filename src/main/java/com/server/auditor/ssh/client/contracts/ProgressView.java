/*
 * Minimal Moxy view contract for a spinner and a retry button.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

public interface ProgressView extends MvpView {

    void showSpinner();
    void hideSpinner();
    void showRetryButton();
}
