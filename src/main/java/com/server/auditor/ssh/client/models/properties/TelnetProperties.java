package com.server.auditor.ssh.client.models.properties;

/**
 * Telnet settings of a connection.
 */
public class TelnetProperties extends ConnectionRemoteProperties {

    public TelnetProperties() {
    }
}
