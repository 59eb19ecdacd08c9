package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/** The Moxy view the sync screens' views extend. */
public interface BaseSyncView extends MvpView {
}
