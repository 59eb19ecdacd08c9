/*
 * Extends BaseContractView rather than MvpView. It covers loading, refreshing, error, empty and
 * success states, along with page numbers and step navigation.
 */
package com.server.auditor.ssh.client.contracts;

public interface SyncSettingsView extends BaseContractView {

    void showLoading();

    void showError();

    void setRefreshing(boolean value);

    void hideDialog();

    void showEmptyState();

    void openSettings();

    void closeScreen();

    void showSuccess();

    void showPageNumber(int pageNumber);

    void refreshList();

    void showMessage(String message);

    void clearInput();

    void initView();

    void showProgress();

    void dismissActions();

    void showNextStep();

    void showUnexpectedError();

}
