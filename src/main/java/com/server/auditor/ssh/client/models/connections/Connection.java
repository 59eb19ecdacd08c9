package com.server.auditor.ssh.client.models.connections;

import com.server.auditor.ssh.client.models.BaseConnection;

/**
 * A connection the app opens: a stored host, a history entry or a running session.
 */
public abstract class Connection extends BaseConnection {

    protected Connection() {
    }

    protected Connection(String host, String alias) {
        super(host, alias);
    }

    @Override
    public Connection cloneConnection() {
        return (Connection) super.cloneConnection();
    }
}
