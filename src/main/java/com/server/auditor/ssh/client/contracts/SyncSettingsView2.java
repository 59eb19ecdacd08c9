/*
 * View contract for sync settings that extends BaseSyncView: the presenter pushes host, port,
 * folder, interval, token, label and account details, toggles enabled, visibility, notification
 * and refresh flags, and switches loading, error, warning, done and cancel states. The interface
 * holds no logic; its behaviour lives in the implementing view.
 */
package com.server.auditor.ssh.client.contracts;

public interface SyncSettingsView2 extends BaseSyncView {

    void clearError();

    void hideSyncLoading();

    void showSyncError(String syncError);

    void showSyncName(String name);

    void setSyncEnabled(boolean enabled);

    void showSyncDialog();

    void showInterval(int position);

    void showFolder(String folder);

    void showPort(int port);

    void showSyncHost(String host);

    void openSyncPicker();

    void showSyncToken(String token);

    void showLabel(String label);

    void setNotifications(boolean enabled);

    void showAccountInfo(String account, String provider);

    void setWifiOnly(boolean tracking);

    void setAutoSync(boolean enabled);

    void showSyncWarning();

    void navigateBack();

    void setVisibleOptions(boolean vissible);

    void showSyncStatus();

    void showSyncLoading();

    void showDone();

    void showCancel();

    void resetSync();

    void setSyncOptionVisible(boolean available);

    void setRefreshing(boolean refreshing);

    void setDeleteEnabled(boolean enabled);
}
