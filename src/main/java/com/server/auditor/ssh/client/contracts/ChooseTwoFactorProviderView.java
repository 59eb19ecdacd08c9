package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.models.TwoFactorProvider;
import java.util.List;
import moxy.MvpView;

/**
 * Moxy view of the list of two-factor providers (authenticator app, SMS).
 */
public interface ChooseTwoFactorProviderView extends MvpView {

    void showInitialState();
    void showProviders(List<TwoFactorProvider> providers);
    void selectProvider(String action, long id);
    void showNextScreen();
}
