package com.server.auditor.ssh.client.contracts;

import java.util.Calendar;

import moxy.MvpView;

/**
 * Moxy view contract for the screen that shows the date the Pro trial was extended to.
 */
public interface ProTrialSuccessfullyExtendedView extends MvpView {
    void onExtendedUntilDateChanged(Calendar extendedUntilDate);
    void startConfettiAnimation();
    void closeScreen();
}
