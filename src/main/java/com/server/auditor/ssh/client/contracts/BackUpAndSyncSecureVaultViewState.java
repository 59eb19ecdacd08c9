/*
 * Records each vault-step call the same way CommandViewState does, but gives every method its own
 * ViewCommand class. Each method builds its command, passes it to beforeApply, calls every
 * attached view, then calls afterApply. With no view attached, a method returns right after
 * beforeApply, and the command waits for the next view that attaches.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for BackUpAndSyncSecureVaultView: each call is recorded in viewCommands before delivery, so a view
 * attached later gets the commands its strategies kept.
 */
public class BackUpAndSyncSecureVaultViewState extends MvpViewState<BackUpAndSyncSecureVaultView> implements BackUpAndSyncSecureVaultView {

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        // beforeApply has to come before the no-view check, because it is what queues the command
        // for a view that attaches later.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BackUpAndSyncSecureVaultView view : views) {
            view.initView();
        }
        // afterApply is reached only after views were called. For onVaultSynced, this is where its
        // one-shot command leaves the queue.
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BackUpAndSyncSecureVaultView view : views) {
            view.hideProgress();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void onVaultSynced() {
        OnVaultSyncedCommand command = new OnVaultSyncedCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (BackUpAndSyncSecureVaultView view : views) {
            view.onVaultSynced();
        }
        viewCommands.afterApply(command);
    }

    /**
     * A separate class per command matters: AddToEndSingleStrategy matches queued commands by
     * class. A new InitViewCommand therefore replaces only an older InitViewCommand and never a
     * queued HideProgressCommand.
     */
    public class InitViewCommand extends ViewCommand<BackUpAndSyncSecureVaultView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BackUpAndSyncSecureVaultView mvpView) {
            mvpView.initView();
        }
    }

    public class HideProgressCommand extends ViewCommand<BackUpAndSyncSecureVaultView> {
        HideProgressCommand() {
            super("hideProgress", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(BackUpAndSyncSecureVaultView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class OnVaultSyncedCommand extends ViewCommand<BackUpAndSyncSecureVaultView> {
        OnVaultSyncedCommand() {
            super("onVaultSynced", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(BackUpAndSyncSecureVaultView mvpView) {
            mvpView.onVaultSynced();
        }
    }
}
