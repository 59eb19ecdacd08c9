/*
 * Builds the NavDirections the SSH key editor navigates with, each pairing a navigation action id
 * with the Bundle its target reads. The two paste dialogs share the private TextDirections, which
 * carries one string under a fixed key. The host selector gets its own public class, so a caller
 * can set the host group before navigating. The Bundle is built only when the navigation component
 * calls getArguments, so values set on a directions object before navigate end up in it.
 */
package com.server.auditor.ssh.client.navigation.sshkey;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Navigation directions from the SSH key editor: to the certificate and private key paste
 * dialogs, with the text they start with, and to the host selector that sends the key to a host.
 */
public class SshKeyEditorScreenDirections {

    /**
     * Private constructor: the class only holds static factories.
     */
    private SshKeyEditorScreenDirections() {
    }

    @NonNull
    public static NavDirections actionEditSshKeyFragmentToPasteCertificateDialog(@NonNull String certificate) {
        // The text goes under "certificate", so the receiving dialog must read that exact key.
        return new TextDirections(R.id.action_edit_ssh_key_fragment_to_paste_certificate_dialog,
                "certificate", certificate);
    }

    @NonNull
    public static NavDirections actionEditSshKeyFragmentToPastePrivateKeyDialog(@NonNull String privateKey) {
        return new TextDirections(R.id.action_edit_ssh_key_fragment_to_paste_private_key_dialog,
                "privateKey", privateKey);
    }

    @NonNull
    public static ActionEditSshKeyFragmentToSshKeyHostSelector actionEditSshKeyFragmentToSshKeyHostSelector(
            @Nullable SshKeyDBModel sshKeyModel) {
        return new ActionEditSshKeyFragmentToSshKeyHostSelector(sshKeyModel);
    }

    /**
     * Shared by both paste dialogs: one string under a caller-chosen name, put into a fresh Bundle
     * on every getArguments call.
     */
    private static final class TextDirections implements NavDirections {
        private final int actionId;
        private final String name;
        private final String text;

        TextDirections(int actionId, String name, String text) {
            this.actionId = actionId;
            this.name = name;
            this.text = text;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle result = new Bundle();
            result.putString(name, text);
            return result;
        }
    }

    /** To the host selector with the key to send ("sshKeyModel") and the host group to open. */
    public static final class ActionEditSshKeyFragmentToSshKeyHostSelector implements NavDirections {
        private final SshKeyDBModel sshKeyModel;
        /**
         * If setHostGroupId is never called, the selector receives -1024 as its host group id.
         */
        private long hostGroupId = -1024L;

        ActionEditSshKeyFragmentToSshKeyHostSelector(SshKeyDBModel sshKeyModel) {
            this.sshKeyModel = sshKeyModel;
        }

        @NonNull
        public ActionEditSshKeyFragmentToSshKeyHostSelector setHostGroupId(long hostGroupId) {
            this.hostGroupId = hostGroupId;
            return this;
        }

        @Override
        public int getActionId() {
            return R.id.action_edit_ssh_key_fragment_to_ssh_key_host_selector;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle result = new Bundle();
            // Bundle.putSerializable accepts null, so a null model is stored as a null value under
            // "sshKeyModel".
            result.putSerializable("sshKeyModel", sshKeyModel);
            // The encryption id is added only when present, so a null model or a null
            // getEncryptedWith leaves "sshKeyEncryptedWith" out of the Bundle. Otherwise the value
            // is unboxed for putLong.
            if (sshKeyModel != null && sshKeyModel.getEncryptedWith() != null) {
                result.putLong("sshKeyEncryptedWith", sshKeyModel.getEncryptedWith());
            }
            result.putLong("hostGroupId", hostGroupId);
            return result;
        }
    }
}
