/*
 * Builds the navigation request that moves from the WebAuthn key generation screen to the SSH key
 * edit screen, carrying an EditKeyData value and a funnel id string. The static factory is the
 * only way to create the action object, which checks both values and stores them in a map by name.
 * When navigating, the NavDirections contract reads getActionId for the destination and
 * getArguments for a Bundle copied from that map. equals, hashCode and toString all work from the
 * same stored values plus the fixed action id.
 */
package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

import java.io.Serializable;
import java.util.HashMap;

public abstract class GenerateWebAuthnKeyDirections {

    public static ActionGenerateWebAuthnKeyToEditSshKeyFragment actionGenerateWebAuthnKeyToEditSshKeyFragment(EditKeyData sshKeyData, String funnelId) {
        return new ActionGenerateWebAuthnKeyToEditSshKeyFragment(sshKeyData, funnelId);
    }

    public static class ActionGenerateWebAuthnKeyToEditSshKeyFragment implements NavDirections {
        /**
         * Raw map from argument name to value; after the constructor both the "sshKeyData" and
         * "funnelId" keys are present with non-null values.
         */
        private final HashMap arguments = new HashMap();

        /**
         * Both arguments are required: a null for either throws IllegalArgumentException and
         * aborts construction, so the getters never return null for an instance built here.
         */
        private ActionGenerateWebAuthnKeyToEditSshKeyFragment(EditKeyData sshKeyData, String funnelId) {
            if (sshKeyData == null) {
                throw new IllegalArgumentException("Argument \"sshKeyData\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("sshKeyData", sshKeyData);
            if (funnelId == null) {
                throw new IllegalArgumentException("Argument \"funnelId\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("funnelId", funnelId);
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("sshKeyData")) {
                EditKeyData editKeyData = (EditKeyData) this.arguments.get("sshKeyData");
                // The branch depends on the EditKeyData class, not the instance, so the same
                // branch runs on every call: Parcelable wins if the type implements it (a null
                // value also goes there), then Serializable, and otherwise the
                // UnsupportedOperationException is thrown.
                if (Parcelable.class.isAssignableFrom(EditKeyData.class) || editKeyData == null) {
                    __result.putParcelable("sshKeyData", (Parcelable) Parcelable.class.cast(editKeyData));
                } else if (Serializable.class.isAssignableFrom(EditKeyData.class)) {
                    __result.putSerializable("sshKeyData", (Serializable) Serializable.class.cast(editKeyData));
                } else {
                    throw new UnsupportedOperationException(EditKeyData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            // funnelId is a plain String, so it is written directly with no type check.
            if (this.arguments.containsKey("funnelId")) {
                __result.putString("funnelId", (String) this.arguments.get("funnelId"));
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_generateWebAuthnKey_to_edit_ssh_key_fragment;
        }

        public String getFunnelId() {
            return (String) this.arguments.get("funnelId");
        }

        public EditKeyData getSshKeyData() {
            return (EditKeyData) this.arguments.get("sshKeyData");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionGenerateWebAuthnKeyToEditSshKeyFragment that = (ActionGenerateWebAuthnKeyToEditSshKeyFragment) object;
            if (this.arguments.containsKey("sshKeyData") != that.arguments.containsKey("sshKeyData")) {
                return false;
            }
            // Null-safe comparison: two nulls match, exactly one null fails, and otherwise it
            // defers to EditKeyData.equals.
            if (getSshKeyData() != null ? !getSshKeyData().equals(that.getSshKeyData()) : that.getSshKeyData() != null) {
                return false;
            }
            if (this.arguments.containsKey("funnelId") != that.arguments.containsKey("funnelId")) {
                return false;
            }
            if (getFunnelId() != null ? !getFunnelId().equals(that.getFunnelId()) : that.getFunnelId() != null) {
                return false;
            }
            // The action id is a constant, so two instances with matching arguments are always
            // equal here.
            if (getActionId() == that.getActionId()) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines the values in the order sshKeyData, funnelId, action id. For example, with
            // both values null and action id A the result is ((0+31)*31+0)*31+A = 29791+A, and int
            // overflow simply wraps.
            return (((((getSshKeyData() != null ? getSshKeyData().hashCode() : 0) + 31) * 31) + (getFunnelId() != null ? getFunnelId().hashCode() : 0)) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionGenerateWebAuthnKeyToEditSshKeyFragment(actionId=" + getActionId() + "){sshKeyData=" + getSshKeyData() + ", funnelId=" + getFunnelId() + "}";
        }
    }
}
