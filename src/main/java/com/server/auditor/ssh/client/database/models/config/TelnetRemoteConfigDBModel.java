/*
 * Holds one Telnet settings row with only an empty constructor, so all four values come from the
 * setters. Its fields are a subset of the SSH settings fields, without the mosh, agent forwarding,
 * environment, proxy or snippet values.
 */
package com.server.auditor.ssh.client.database.models.config;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * The Telnet settings of a host or group.
 */
public class TelnetRemoteConfigDBModel extends SyncableModel {

    /**
     * port and identityId are boxed, so either can be null. Unboxing a null port into an int
     * throws NullPointerException.
     */
    private Integer port;
    private String charset;
    private String colorScheme;
    private Long identityId;

    public TelnetRemoteConfigDBModel() {
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
