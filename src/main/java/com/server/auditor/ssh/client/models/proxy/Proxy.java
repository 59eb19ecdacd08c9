/*
 * Stores a proxy's type, address and login in mutable fields, which can be set all at once or one
 * at a time. Nothing is validated, so a proxy from the no-argument constructor has every field
 * null until the setters fill it.
 */
package com.server.auditor.ssh.client.models.proxy;

import com.server.auditor.ssh.client.models.Identity;

import proxytypes.ProxyType;

/**
 * The proxy an SSH connection goes through: its address, protocol and login.
 */
public class Proxy {

    private ProxyType type;
    private String host;
    /**
     * Boxed so the port can be left unset; callers must check for null before unboxing it.
     */
    private Integer port;
    private Identity identity;

    public Proxy() {
    }

    public Proxy(ProxyType type, String host, Integer port, Identity identity) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.identity = identity;
    }

    public ProxyType getType() {
        return type;
    }

    public void setType(ProxyType type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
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
}
