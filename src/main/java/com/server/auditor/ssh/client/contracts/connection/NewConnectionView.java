/*
 * Moxy view contract that a presenter drives to walk a new-connection dialog through its flow
 * steps and show elapsed time, progress, loading, allowed authentication methods, connection type
 * and error codes, and to hide or dismiss it.
 */
package com.server.auditor.ssh.client.contracts.connection;

import com.valmenex.termius.libtermius.wrappers.TypeOfCurrentConnection;
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog;

import moxy.MvpView;

public interface NewConnectionView extends MvpView {
    void showStep(NewConnectionFlowDialog.ConnectionFlowStep step);

    void showElapsedTime(long elapsedSeconds);

    /**
     * Both authentication flags arrive in one call, so an implementation sees the full allowed set
     * at once.
     */
    void setConnectionOptions(boolean allowPassword, boolean allowPublicKey, boolean isInit);

    void dismissDialog();

    void setProgressVisible(boolean needToShowProgress);

    void showConnectionType(TypeOfCurrentConnection result);

    void showDefaultState();

    void setLoadingState(boolean isLoading);

    void hideDialog();

    void onConnectClicked();

    void showConnectionStep(NewConnectionFlowDialog.ConnectionFlowStep step);

    void showErrorCode(int status);
}
