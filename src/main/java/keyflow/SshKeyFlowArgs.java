package keyflow;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;

/**
 * The arguments of the SSH key flow (FragmentNavigationContainerActivity's "sshKeyFlow"): the key
 * to edit and the funnel id its analytics events are reported under. The flow's first screen,
 * the key editor, reads them under the same names.
 */
public class SshKeyFlowArgs implements androidx.navigation.NavArgs {

    private final Bundle arguments;

    private SshKeyFlowArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder(@NonNull EditKeyData sshKeyData, @NonNull String funnelId) {
            arguments.putParcelable("sshKeyData", sshKeyData);
            arguments.putString("funnelId", funnelId);
        }

        @NonNull
        public SshKeyFlowArgs build() {
            return new SshKeyFlowArgs(new Bundle(arguments));
        }
    }
}
