/*
 * Builds NavDirections for the two moves out of the remote rule's host step: one to the
 * intermediate host selector and one to the rule address step. Both factories return a
 * WizardDataAction holding the action id and the wizard data. NavController reads the id from
 * getActionId and the step's arguments from getArguments. The null check sits in the action's
 * constructor, so a null wizard data fails when the directions are built, before any navigation.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Navigation directions from the remote-rule host step: to the intermediate host selector and to
 * the rule address step, each carrying the wizard data.
 */
public abstract class PortForwardingRemoteHostDirections {

    @NonNull
    public static NavDirections actionRemoteHostForRemoteIntermediateHostSelector(@NonNull PortForwardingWizardData wizardData) {
        return new WizardDataAction(R.id.action_remoteHostForRemote_to_intermediateHostSelector, wizardData);
    }

    @NonNull
    public static NavDirections actionRemoteHostForRemoteRuleAddressForRemoteRule(@NonNull PortForwardingWizardData wizardData) {
        return new WizardDataAction(R.id.action_remoteHostForRemote_to_ruleAddressForRemoteRule, wizardData);
    }

    /** wizardData must be non-null; a null value throws IllegalArgumentException. */
    private static final class WizardDataAction implements NavDirections {
        private final int actionId;
        private final PortForwardingWizardData wizardData;

        private WizardDataAction(int actionId, PortForwardingWizardData wizardData) {
            if (wizardData == null) {
                throw new IllegalArgumentException("Argument \"wizardData\" is marked as non-null but was passed a null value.");
            }
            this.actionId = actionId;
            this.wizardData = wizardData;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // The data goes under "wizardData", the same key the Kotlin steps use with bundleOf,
            // so every step reads it the same way.
            Bundle result = new Bundle();
            result.putParcelable("wizardData", wizardData);
            return result;
        }
    }
}
