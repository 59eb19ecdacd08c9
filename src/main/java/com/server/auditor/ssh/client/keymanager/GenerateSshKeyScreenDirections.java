package com.server.auditor.ssh.client.keymanager;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

/**
 * Navigation directions from the SSH key generator to the key editor, with the generated key and
 * the funnel id of the flow.
 */
public abstract class GenerateSshKeyScreenDirections {

    @NonNull
    public static NavDirections actionToEditSshKeyFragment(@NonNull EditKeyData editKeyData, @NonNull String funnelId) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_to_edit_ssh_key_fragment;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                Bundle result = new Bundle();
                result.putParcelable("sshKeyData", editKeyData);
                result.putString("funnelId", funnelId);
                return result;
            }
        };
    }
}
