/*
 * View contract for a key import screen, built on BaseContractView rather than MvpView directly;
 * showCredentials passes a name, label, public key and private key together.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.HelpItem;

public interface KeyImportView extends BaseContractView {

    void showMessage(String message);

    void navigateBack();

    void showTitle(String title);

    void setEnabled(boolean hasContent);

    void setResultListener(HelpItem helpItem);

    void clearInput();

    void clearError();

    void showLoading();

    void showCredentials(String uniqueName, String label, String publicKey, String privateKey);

    void dismissDialog();

    void showKeyboard();

    void showEmptyState();
}
