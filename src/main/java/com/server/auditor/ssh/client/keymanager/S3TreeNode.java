package com.server.auditor.ssh.client.keymanager;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Navigation directions from the SSH key host selector (the name is the renamer's): to the screen
 * that exports the key ("sshKeyModel") to the chosen host ("hostId").
 */
public class S3TreeNode {

    private S3TreeNode() {
    }

    @NonNull
    public static NavDirections actionSshKeyHostSelectorToExportSshKeyScreen(@NonNull SshKeyDBModel sshKeyModel,
                                                                            long hostId) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_ssh_key_host_selector_to_export_ssh_key_screen;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle result = new Bundle();
                result.putSerializable("sshKeyModel", sshKeyModel);
                result.putLong("hostId", hostId);
                return result;
            }
        };
    }
}
