/*
 * Builds NavDirections for the two moves out of the local rule's intermediate host step. Each
 * factory pairs one action id from R with the wizard data in a WizardDataAction. Its getArguments
 * puts the data under the "wizardData" key as a Parcelable, which is the key the steps' navigation
 * arguments read. The class is abstract and has only static members, so it is used without an
 * instance.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Navigation directions from the local rule's intermediate host step: to the host selector and
 * to the destination host step, each carrying the wizard data.
 */
public abstract class PortForwardingLocalIntermediateHostDirections {

    @NonNull
    public static NavDirections actionIntermediateHostForLocalRuleToIntermediateHostSelector(@NonNull PortForwardingWizardData wizardData) {
        return new WizardDataAction(R.id.action_intermediateHostForLocalRule_to_intermediateHostSelector, wizardData);
    }

    @NonNull
    public static NavDirections actionIntermediateHostForLocalRuleToDestinationHostForLocalRule(@NonNull PortForwardingWizardData wizardData) {
        return new WizardDataAction(R.id.action_intermediateHostForLocalRule_to_destinationHostForLocalRule, wizardData);
    }

    /** wizardData must be non-null; a null value throws IllegalArgumentException. */
    private static final class WizardDataAction implements NavDirections {
        /**
         * The action id is returned as given, and the navigation graph decides which destination
         * it leads to.
         */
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
            Bundle result = new Bundle();
            // A new Bundle is made on each call, so changing a returned bundle does not affect
            // later calls.
            result.putParcelable("wizardData", wizardData);
            return result;
        }
    }
}
