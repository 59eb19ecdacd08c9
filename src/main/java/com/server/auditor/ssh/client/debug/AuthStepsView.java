/*
 * Lists the UI calls a presenter makes while showing authentication steps: adding step types,
 * toggling progress, and marking success or failure.
 */
package com.server.auditor.ssh.client.debug;

import moxy.MvpView;

public interface AuthStepsView extends MvpView {
    void hideProgress();
    void addPasswordStep();
    void showProgress();
    void markSuccess();
    void initViews();
    void addIdentityStep();
    void addInteractiveStep();
    void markFailed();
    void addFingerprintStep();
    void addKeyStep();
}
