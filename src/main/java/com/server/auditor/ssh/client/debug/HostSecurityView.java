/*
 * Declares the calls a presenter makes on a host-security screen: toggling authentication options,
 * progress and save controls, warnings, errors, retry and empty states, and the host list, plus a
 * snackbar default-argument helper.
 */
package com.server.auditor.ssh.client.debug;

import moxy.MvpView;

public interface HostSecurityView extends MvpView {
    void showKeyWarning();

    void hideKeyWarning();

    void setFingerprintVisible(boolean switchable);

    void showInfoSnackbar(String message);

    void setPasswordVisible(boolean switchable);

    void showErrorCode(int connectBot_module_disableConnectbotMigrateError);

    void clearHostList();

    void showEmptyState();

    void setKeyVisible(boolean switchable);

    void refreshHostList();

    void setInteractiveEnabled(boolean switchable);

    void setIdentityVisible(boolean switchable);

    void showRetryButton();

    void hideRetryButton();

    void setProgressEnabled(boolean switchable);

    void setSaveEnabled(boolean switchable);

    abstract class SnackbarDefaults {
        public static void showInfoSnackbarDefault(final HostSecurityView thisView, String message, int flags,
                                                   Object DEFAULT) {
            // A non-null DEFAULT makes the helper throw UnsupportedOperationException instead of
            // showing anything.
            if (DEFAULT != null) throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: showInfoSnackbar"
            );
            // Bit 0 of flags replaces the message with an empty string, so flags 1 or 3 show an
            // empty message and flags 2 passes the given message through.
            if ((flags & 0x1) != 0) message = "";
            thisView.showInfoSnackbar(message);
        }
    }
}
