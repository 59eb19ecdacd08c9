package com.server.auditor.ssh.client.contracts.trials;

import java.util.Calendar;

import moxy.MvpView;

/**
 * Moxy view of the screen that creates the team trial from the end-of-trial screen: the progress,
 * the trial's start with its end date, or the error screen.
 */
public interface EndOfTrialProgressView extends MvpView {

    void startProgress();

    void completeProgress();

    void closeScreen();

    void showTrialStarted(Calendar grantedUntilCalendar);

    void showOopsScreen();
}
