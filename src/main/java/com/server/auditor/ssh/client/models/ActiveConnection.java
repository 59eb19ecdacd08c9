package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.Connection;

import app.history.ConnectionState;

/**
 * A connection the terminal has open or is opening, with the state of that attempt and the
 * history row written for it.
 */
public class ActiveConnection extends Connection {

    private ConnectionState connectionStatus = ConnectionState.unknown;
    private String errorMessage;
    private Long lastConnectionId;

    public ActiveConnection(String host) {
        super(host, null);
    }

    public ActiveConnection(Connection connection) {
        copyFrom(connection);
    }

    public ConnectionState getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionState connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Long getLastConnectionId() {
        return lastConnectionId;
    }

    public void setLastConnectionId(Long lastConnectionId) {
        this.lastConnectionId = lastConnectionId;
    }

    @Override
    public ActiveConnection cloneConnection() {
        return (ActiveConnection) super.cloneConnection();
    }
}
