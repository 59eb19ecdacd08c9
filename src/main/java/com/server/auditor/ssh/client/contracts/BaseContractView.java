package com.server.auditor.ssh.client.contracts;

import moxy.MvpView;

/**
 * Common parent of the view contracts that do not extend MvpView directly.
 */
public interface BaseContractView extends MvpView {
}
