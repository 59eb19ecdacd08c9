/*
 * Builds NavDirections for the four moves out of the wizard's type selection step. Three of them
 * start a rule at its first step: the bind address step for a local rule, the local port step for
 * a dynamic rule and the host step for a remote rule. The fourth goes straight to the rule form.
 * All four factories wrap their action id and the wizard data in the same private
 * WizardDataAction, so each carries the data under the "wizardData" key.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

/**
 * Navigation directions from the wizard's type selection step: to the first step of a local,
 * dynamic or remote rule, or to the rule form, each carrying the wizard data.
 */
public abstract class PortForwardingTypeSelectorDirections {

    @NonNull
    public static NavDirections actionTypeSelectionScreenToBindAddressForLocalRule(@NonNull PortForwardingWizardData wizardData) {
        return new WizardDataAction(R.id.action_typeSelectionScreen_to_bindAddressForLocalRule, wizardData);
    }

    @NonNull
    public static NavDirections actionTypeSelectionScreenToLocalPortForDynamicRule(@NonNull PortForwardingWizardData wizardData) {
        return new WizardDataAction(R.id.action_typeSelectionScreen_to_localPortForDynamicRule, wizardData);
    }

    @NonNull
    public static NavDirections actionTypeSelectionScreenToRemoteHostForRemoteRule(@NonNull PortForwardingWizardData wizardData) {
        return new WizardDataAction(R.id.action_typeSelectionScreen_to_remoteHostForRemoteRule, wizardData);
    }

    @NonNull
    public static NavDirections actionTypeSelectionScreenToCreateRule(@NonNull PortForwardingWizardData wizardData) {
        // This direction skips every step, so the rule form receives the wizard data exactly as it
        // was passed in here.
        return new WizardDataAction(R.id.action_typeSelectionScreen_to_createRule, wizardData);
    }

    /** wizardData must be non-null; a null value throws IllegalArgumentException. */
    private static final class WizardDataAction implements NavDirections {
        private final int actionId;
        private final PortForwardingWizardData wizardData;

        private WizardDataAction(int actionId, PortForwardingWizardData wizardData) {
            // @NonNull is only an annotation and does not stop a null at run time, so this
            // explicit check is what rejects it.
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
            result.putParcelable("wizardData", wizardData);
            return result;
        }
    }
}
