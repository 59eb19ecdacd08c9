/*
 * Builds the navigation request that carries port-forwarding wizard data from the rule-creation
 * screen to the intermediate host selector. The static factory wraps the data in an action object
 * that keeps it in a map. The navigation library then reads the action id and calls getArguments,
 * which turns that map into a Bundle under the key "wizardData". Equality and hashing both use the
 * stored data and the action id, so two actions built from equal data compare equal.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.portforwardingwizard.PortForwardingWizardData;

import java.io.Serializable;
import java.util.HashMap;

public abstract class CreateRuleDirections {

    /**
     * This is the only way to build the action, because the constructor is private; passing null
     * throws IllegalArgumentException from the constructor.
     */
    public static ActionCreateRuleToIntermediateHostSelector toIntermediateHostSelector(
            PortForwardingWizardData wizardData) {
        return new ActionCreateRuleToIntermediateHostSelector(wizardData);
    }

    public static class ActionCreateRuleToIntermediateHostSelector implements NavDirections {
        /**
         * The map is keyed by argument name, and the constructor is the only place that writes to
         * it, always under "wizardData".
         */
        private final HashMap arguments = new HashMap();

        private ActionCreateRuleToIntermediateHostSelector(PortForwardingWizardData wizardData) {
            // Null is rejected here, so an action built through the factory always holds non-null
            // wizard data.
            if (wizardData == null) {
                throw new IllegalArgumentException("Argument \"wizardData\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("wizardData", wizardData);
            }
        }

        @Override
        public Bundle getArguments() {
            Bundle result = new Bundle();
            if (this.arguments.containsKey("wizardData")) {
                PortForwardingWizardData wizardData =
                        (PortForwardingWizardData) this.arguments.get("wizardData");
                // The Parcelable and Serializable checks test the declared class, not the runtime
                // object. A Parcelable class goes to putParcelable, and a Serializable class goes
                // to putSerializable. A class that is neither throws UnsupportedOperationException
                // when getArguments is called, not when the action is built.
                if (!Parcelable.class.isAssignableFrom(PortForwardingWizardData.class)
                        && wizardData != null) {
                    if (Serializable.class.isAssignableFrom(PortForwardingWizardData.class)) {
                        result.putSerializable(
                                "wizardData",
                                Serializable.class.cast(wizardData)
                        );
                    } else {
                        throw new UnsupportedOperationException(
                                PortForwardingWizardData.class.getName()
                                        + " must implement Parcelable or Serializable or must be an Enum."
                        );
                    }
                } else {
                    result.putParcelable(
                            "wizardData",
                            Parcelable.class.cast(wizardData)
                    );
                }
            }
            return result;
        }

        @Override
        public int getActionId() {
            // The nav-graph action id is compared in equals and mixed into hashCode, so actions
            // with the same data but different ids differ.
            return R.id.action_createRule_to_intermediateHostSelector;
        }

        public PortForwardingWizardData getWizardData() {
            return (PortForwardingWizardData) this.arguments.get("wizardData");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionCreateRuleToIntermediateHostSelector that =
                        (ActionCreateRuleToIntermediateHostSelector) object;
                // Equality is checked in three steps: the same presence of the key, then null-safe
                // equality of the data, and then the same action id.
                if (this.arguments.containsKey("wizardData")
                        != that.arguments.containsKey("wizardData")) {
                    return false;
                } else {
                    if (this.getWizardData() != null ? !this.getWizardData()
                            .equals(that.getWizardData()) : that.getWizardData() != null) {
                        return false;
                    } else {
                        return this.getActionId() == that.getActionId();
                    }
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int result = 1;
            // The usual 31-multiplier combination: data hash h and action id a give 31 * (31 * 1 +
            // h) + a, that is 961 + 31h + a.
            result = 31 * result + (this.getWizardData() != null ? this.getWizardData()
                    .hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        @Override
        public String toString() {
            // The output reads like
            // "ActionCreateRuleToIntermediateHostSelector(actionId=<id>){wizardData=<data>}",
            // using the data's own toString.
            return "ActionCreateRuleToIntermediateHostSelector(actionId=" + this.getActionId()
                    + "){" + "wizardData=" + this.getWizardData() + "}";
        }
    }
}
