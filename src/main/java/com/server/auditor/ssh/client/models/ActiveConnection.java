package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

import app.history.ConnectionState;

/**
 * A connection the terminal has open or is opening, with the state of that attempt and the
 * history row written for it.
 */
public class ActiveConnection extends Connection {

    private ConnectionState connectionStatus = ConnectionState.unknown;
    private String errorMessage;
    private Long lastConnectionId;
    private double sessionLogSize;
    private List<?> historyCommands = new ArrayList<>();
    // The chained host's own address and port while the session runs through a local port.
    private String metaHostAddress;
    private String metaPort;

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

    /** How many bytes the session's log holds. */
    public double getSessionLogSize() {
        return sessionLogSize;
    }

    public void setSessionLogSize(double sessionLogSize) {
        this.sessionLogSize = sessionLogSize;
    }

    /** The commands read from the remote shell's history. */
    public List<?> getHistoryCommands() {
        return historyCommands;
    }

    public void setHistoryCommands(List<?> historyCommands) {
        this.historyCommands = historyCommands;
    }

    public String getMetaHostAddress() {
        return metaHostAddress;
    }

    public void setMetaHostAddress(String metaHostAddress) {
        this.metaHostAddress = metaHostAddress;
    }

    public String getMetaPort() {
        return metaPort;
    }

    public void setMetaPort(String metaPort) {
        this.metaPort = metaPort;
    }

    @Override
    public ActiveConnection cloneConnection() {
        return (ActiveConnection) super.cloneConnection();
    }
}
