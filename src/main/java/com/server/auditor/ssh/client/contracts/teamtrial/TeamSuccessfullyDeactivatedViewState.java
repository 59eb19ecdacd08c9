/*
 * Implements TeamSuccessfullyDeactivatedView as a Moxy view state. Each method builds a command
 * object and registers it in viewCommands, and only when views are attached does it call the same
 * method on each view before afterApply. ShowScreenCommand stores the target action so the command
 * can be applied again later, while FinishActivityCommand stores nothing.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Forwards each TeamSuccessfullyDeactivatedView call to the attached views and records it, so a
 * view that attaches later gets the screen again; closing runs once.
 */
public class TeamSuccessfullyDeactivatedViewState extends MvpViewState<TeamSuccessfullyDeactivatedView>
        implements TeamSuccessfullyDeactivatedView {
    @Override
    public void showScreen(EndOfTeamTrialTargetAction teamTrialTargetAction) {
        ShowScreenCommand command = new ShowScreenCommand(teamTrialTargetAction);
        // The command is registered before the view check, so a call made while no view is
        // attached is still queued. Under AddToEndSingleStrategy a newer showScreen replaces the
        // earlier one, so only the newest target action is replayed.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TeamSuccessfullyDeactivatedView view : views) {
            view.showScreen(teamTrialTargetAction);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void finishActivity() {
        FinishActivityCommand command = new FinishActivityCommand();
        // With no view attached, the early return skips afterApply, and OneExecutionStateStrategy
        // then keeps this command queued until a view attaches.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TeamSuccessfullyDeactivatedView view : views) {
            view.finishActivity();
        }
        viewCommands.afterApply(command);
    }

    public class ShowScreenCommand extends ViewCommand<TeamSuccessfullyDeactivatedView> {
        /**
         * Stored so that a replayed command passes the same action again.
         */
        public final EndOfTeamTrialTargetAction teamTrialTargetAction;

        ShowScreenCommand(EndOfTeamTrialTargetAction teamTrialTargetAction) {
            super("showScreen", AddToEndSingleStrategy.class);
            this.teamTrialTargetAction = teamTrialTargetAction;
        }

        @Override
        public void apply(TeamSuccessfullyDeactivatedView mvpView) {
            mvpView.showScreen(teamTrialTargetAction);
        }
    }

    public class FinishActivityCommand extends ViewCommand<TeamSuccessfullyDeactivatedView> {
        FinishActivityCommand() {
            super("finishActivity", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSuccessfullyDeactivatedView mvpView) {
            mvpView.finishActivity();
        }
    }
}
