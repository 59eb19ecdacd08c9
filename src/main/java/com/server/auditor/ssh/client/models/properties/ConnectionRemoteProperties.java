package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * What an SSH or Telnet connection has in common: the port, the identity, the charset and the
 * colour scheme.
 */
public abstract class ConnectionRemoteProperties implements Cloneable {

    private Long idInDatabase;
    private Integer port;
    private Identity identity;
    private String charset;
    private String colorScheme;

    public Long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(Long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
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

    /** The port, or the protocol's default (23 for Telnet, 22 otherwise) when none is set. */
    public int getPortOrDefaultValue() {
        if (port != null) {
            return port;
        }
        return this instanceof TelnetProperties ? 23 : 22;
    }

    /** The identity's user name, or null without an identity. */
    public String getUser() {
        return identity == null ? null : identity.getUsername();
    }

    /** The identity's password, or null without an identity. */
    public String getPassword() {
        return identity == null ? null : identity.getPassword();
    }

    /** The proxy the connection goes through; only SSH connections have one. */
    public Proxy getProxy() {
        return null;
    }

    /** A shallow copy: the identity is shared with the original. */
    public ConnectionRemoteProperties copy() {
        try {
            return (ConnectionRemoteProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
