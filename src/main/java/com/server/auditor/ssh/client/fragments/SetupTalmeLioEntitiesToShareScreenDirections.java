package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType;

import common.FragmentNavigationState;

/**
 * The navigation actions that leave the team vault setup's entities-to-share screen: to the
 * result screen with what was shared, and to the internal error screen.
 */
public abstract class SetupTalmeLioEntitiesToShareScreenDirections {

    public static SuccessAction actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioSuccessScreen(int invitedCount,
            SetupTalmeLioShareEntitiesSectionType[] sharedEntities) {
        return new SuccessAction(invitedCount, sharedEntities);
    }

    public static NavDirections actionSetupTalmeLioEntitiesToShareScreenToSetupTalmeLioInternalErrorScreen() {
        return new ActionOnlyNavDirections(R.id.action_setupTalmeLioEntitiesToShareScreen_to_setupTalmeLioInternalErrorScreen);
    }

    /** To the result screen; its arguments are the result screen's FragmentNavigationState. */
    public static final class SuccessAction implements NavDirections {
        private final FragmentNavigationState arguments;

        private SuccessAction(int invitedCount, SetupTalmeLioShareEntitiesSectionType[] sharedEntities) {
            this.arguments = new FragmentNavigationState(invitedCount, sharedEntities);
        }

        @Override
        public Bundle getArguments() {
            return arguments.toBundle();
        }

        @Override
        public int getActionId() {
            return R.id.action_setupTalmeLioEntitiesToShareScreen_to_setupTalmeLioSuccessScreen;
        }
    }
}
