package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/** The AI assistant setting: its switch, reset to its start state. */
public interface EnabledOpenAiView extends MvpView {
    void reset();
    void setSwitchState(int state);
}
