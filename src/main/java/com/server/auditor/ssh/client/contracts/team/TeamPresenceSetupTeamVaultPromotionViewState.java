/*
 * Queues each promotion-view call as a Moxy ViewCommand and applies it to every attached view
 * through a private apply helper. initView and showPromotionStarted use AddToEndSingleStrategy, so
 * each keeps only its newest entry for views that attach later. showPromotionConfirmed uses
 * OneExecutionStateStrategy.
 */
package com.server.auditor.ssh.client.contracts.team;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Forwards each TeamPresenceSetupTeamVaultPromotionView call to the attached views and records it as a command, so a view that
 * attaches later gets the state replayed; one-time commands (navigation, messages) run once.
 */
public class TeamPresenceSetupTeamVaultPromotionViewState extends MvpViewState<TeamPresenceSetupTeamVaultPromotionView> implements TeamPresenceSetupTeamVaultPromotionView {

    @Override
    public void initView() {
        apply(new ViewCommand<TeamPresenceSetupTeamVaultPromotionView>("initView", AddToEndSingleStrategy.class) {
            @Override
            public void apply(TeamPresenceSetupTeamVaultPromotionView mvpView) {
                mvpView.initView();
            }
        });
    }

    @Override
    public void showPromotionStarted() {
        apply(new ViewCommand<TeamPresenceSetupTeamVaultPromotionView>("showPromotionStarted", AddToEndSingleStrategy.class) {
            @Override
            public void apply(TeamPresenceSetupTeamVaultPromotionView mvpView) {
                mvpView.showPromotionStarted();
            }
        });
    }

    @Override
    public void showPromotionConfirmed(final int teamId, final String requestId) {
        // Under OneExecutionStateStrategy, beforeApply queues the confirmation and afterApply
        // drops it. If no view is attached, afterApply is skipped, so the team id and request id
        // wait and reach the next view once.
        apply(new ViewCommand<TeamPresenceSetupTeamVaultPromotionView>("showPromotionConfirmed", OneExecutionStateStrategy.class) {
            @Override
            public void apply(TeamPresenceSetupTeamVaultPromotionView mvpView) {
                mvpView.showPromotionConfirmed(teamId, requestId);
            }
        });
    }

    /**
     * The order beforeApply, view check, delivery, afterApply decides what stays queued. Because
     * afterApply is skipped when no view exists, a one-time command stays pending until a view
     * arrives.
     */
    private void apply(ViewCommand<TeamPresenceSetupTeamVaultPromotionView> command) {
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TeamPresenceSetupTeamVaultPromotionView view : views) {
            command.apply(view);
        }
        viewCommands.afterApply(command);
    }
}
