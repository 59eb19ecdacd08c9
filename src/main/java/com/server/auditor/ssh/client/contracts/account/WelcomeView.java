/*
 * Moxy view contract for a paged welcome slider: the presenter sets up the pages, moves between
 * them, toggles the tab dots, sets the proceed button's state, and either opens the sign-up
 * chooser or finishes.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter;

import java.util.List;

import moxy.MvpView;

public interface WelcomeView extends MvpView {

    void updateTabDotsVisibility(boolean show);

    void initView();

    void initWelcomeSlider(List<Integer> pages);

    void updateProceedButtonType(WelcomeScreenPresenter.NavigationState buttonType);

    void slideToPage(int position, boolean smoothScroll);

    void navigateToSignUpChooserScreen(int selectedTabIndex, boolean smoothScroll, boolean needBackPressed);

    void finishNotInitiated();
}
