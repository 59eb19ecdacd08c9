package navargs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

/**
 * The arguments of the SSH key editor: the key to edit ("sshKeyData") and the funnel id its
 * analytics events are reported under ("funnelId"; empty when none was given).
 */
public class SshKeyEditorArgs implements NavArgs {

    private final EditKeyData sshKeyData;
    private final String funnelId;

    private SshKeyEditorArgs(EditKeyData sshKeyData, String funnelId) {
        this.sshKeyData = sshKeyData;
        this.funnelId = funnelId;
    }

    @NonNull
    public static SshKeyEditorArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(SshKeyEditorArgs.class.getClassLoader());
        EditKeyData sshKeyData = bundle.getParcelable("sshKeyData");
        if (sshKeyData == null) {
            throw new IllegalArgumentException("Argument \"sshKeyData\" is missing.");
        }
        String funnelId = bundle.getString("funnelId");
        return new SshKeyEditorArgs(sshKeyData, funnelId == null ? "" : funnelId);
    }

    @NonNull
    public EditKeyData getSshKeyData() {
        return sshKeyData;
    }

    @NonNull
    public String getFunnelId() {
        return funnelId;
    }
}
