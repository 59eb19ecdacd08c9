/*
 * Declares a Moxy view through which a presenter toggles keyboard, save, progress and back
 * controls, and reports errors, messages or identity parts.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

import kotlin.Pair;

public interface ProgressView2 extends MvpView {
    void hideKeyboard();

    void showError(String errorResId);

    void showMessage(String message);

    void showIdentity(Pair<String, String> cipherParts);

    void setSaveEnabled(boolean value);

    void setProgressVisible(boolean value);

    void setBackVisible(boolean value);
}
