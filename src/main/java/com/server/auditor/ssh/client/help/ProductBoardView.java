package com.server.auditor.ssh.client.help;

import moxy.MvpView;

/** The feedback board web page with its progress indicator. */
public interface ProductBoardView extends MvpView {
    void reset();
    void setProgressVisible(boolean visible);
    void setContentVisible(boolean visible);
    void loadUrl(String url);
}
