// Stand-in for the terminal library's session helper base: the checks a connection must pass
// before a session is opened for it, and the copy of a connection with another identity.
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

public abstract class SessionHelper<T> {

    /** False, reporting the failure through the options, when the connection has no address. */
    protected boolean validateAddress(Connection connection, SshOptions sshOptions) {
        String host = connection.getHost();
        if (host == null || host.trim().isEmpty()) {
            sshOptions.onFailed("The host address is empty");
            return false;
        }
        return true;
    }

    /** False, reporting the failure through the options, when the SSH settings can't log in. */
    protected boolean validateLibTermiusConnection(Connection connection, SshOptions sshOptions) {
        SshProperties properties = connection.getSafeSshProperties();
        Integer port = properties.getPort();
        if (port != null && (port < 1 || port > 65535)) {
            sshOptions.onFailed("The port " + port + " is out of range");
            return false;
        }
        Identity identity = properties.getIdentity();
        if (identity == null || identity.getUsername() == null || identity.getUsername().trim().isEmpty()) {
            sshOptions.onFailed("The username is empty");
            return false;
        }
        return true;
    }

    /** A copy of the connection that logs in with the given identity. */
    protected Connection getClonedConnection(Identity identity, Connection connection) {
        Connection cloned = connection.cloneConnection();
        SshProperties properties = cloned.getSafeSshProperties();
        properties.setIdentity(identity);
        cloned.setSshProperties(properties);
        return cloned;
    }
}
