/*
 * Reads the credentials mode string of group and host records, answering null for a null record.
 * For a Host entity it answers with the mode of the host's group, not of the host record.
 */
package app.hostmenu;

import app.di.ServiceContainer;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;

import kotlin.jvm.internal.Intrinsics;

public final class CredentialsModeResolver {

    private final GroupDBAdapter groupDbAdapter;

    /**
     * Takes the group adapter from the service container and throws during construction if the
     * container returns null.
     */
    public CredentialsModeResolver() {
        GroupDBAdapter groupDBAdapter = ServiceContainer.getInstance().getGroupDbAdapter();
        Intrinsics.checkNotNullExpressionValue(groupDBAdapter, "getGroupDBAdapter(...)");
        this.groupDbAdapter = groupDBAdapter;
    }

    public final String getGroupCredentialsMode(GroupDBModel groupDBModel) {
        if (groupDBModel != null) {
            return groupDBModel.getCredentialsMode();
        }
        return null;
    }

    public final String getHostCredentialsMode(HostDBModel hostDBModel) {
        if (hostDBModel != null) {
            return hostDBModel.getCredentialsMode();
        }
        return null;
    }

    /**
     * Delegates to getGroupCredentialsMode with the host's group, so a null from getGroup also
     * gives null.
     */
    public final String getHostEntityCredentialsMode(Host host) {
        if (host != null) {
            return getGroupCredentialsMode(host.getGroup());
        }
        return null;
    }

}
