/*
 * Delivers the AI assistant switch's reset and state calls to attached views through two command
 * classes, one per method. Each uses AddToEndSingleStrategy, which keys by class, so the queue
 * holds at most one reset and one switch state, the newer replacing the older.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

/**
 * Moxy view state for EnabledOpenAiView: each call is recorded in viewCommands before delivery, so a view
 * attached later gets the commands its strategies kept.
 */
public class EnabledOpenAiViewState extends MvpViewState<EnabledOpenAiView> implements EnabledOpenAiView {

    @Override
    public void reset() {
        ResetCommand command = new ResetCommand();
        // Recorded before the view check, so the call is kept for replay even when no view is
        // attached.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (EnabledOpenAiView view : views) {
            view.reset();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setSwitchState(int state) {
        SetSwitchStateCommand command = new SetSwitchStateCommand(state);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (EnabledOpenAiView view : views) {
            view.setSwitchState(state);
        }
        viewCommands.afterApply(command);
    }

    public class ResetCommand extends ViewCommand<EnabledOpenAiView> {
        ResetCommand() {
            super("reset", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(EnabledOpenAiView mvpView) {
            mvpView.reset();
        }
    }

    /**
     * Replay order follows the latest calls. setSwitchState(1), reset(), setSwitchState(0) leaves
     * reset then state 0, so a view attaching later ends with the switch at 0.
     */
    public class SetSwitchStateCommand extends ViewCommand<EnabledOpenAiView> {
        public final int state;
        SetSwitchStateCommand(int state) {
            super("setSwitchState", AddToEndSingleStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(EnabledOpenAiView mvpView) {
            mvpView.setSwitchState(state);
        }
    }
}
