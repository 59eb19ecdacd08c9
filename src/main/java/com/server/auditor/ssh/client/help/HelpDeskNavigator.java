package com.server.auditor.ssh.client.help;

/**
 * Navigation of the help desk: the main screen and the details screen for an email.
 */
public interface HelpDeskNavigator {

    interface Callbacks {
        void showMainScreen();

        void showDetailsScreen(String email);
    }

    /** Hands the navigator the host that shows its screens. */
    void createMainView(Callbacks callbacks);
}
