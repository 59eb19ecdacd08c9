package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.net.URI;
import java.net.URISyntaxException;

import app.connection.ConnectionType;

/**
 * Something the terminal can connect to: an address with its SSH, Telnet or local settings.
 * The id is the local id of the stored host, -1 for a connection that is not stored.
 */
public abstract class BaseConnection implements Cloneable {

    /** Where the connection runs: on this device or on a remote host. */
    public enum HostType {
        local,
        remote
    }

    private long id = -1L;
    private Long hostId;
    private String alias;
    private String host;
    private String uuid;
    private String osModelType;
    private SshProperties sshProperties;
    private TelnetProperties telnetProperties;
    private LocalProperties localProperties;
    private SerialProperties serialProperties;

    protected BaseConnection() {
    }

    protected BaseConnection(String host, String alias) {
        this.host = host;
        this.alias = alias;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOsModelType() {
        return osModelType;
    }

    public void setOsModelType(String osModelType) {
        this.osModelType = osModelType;
    }

    public SshProperties getSshProperties() {
        return sshProperties;
    }

    public void setSshProperties(SshProperties sshProperties) {
        this.sshProperties = sshProperties;
    }

    public TelnetProperties getTelnetProperties() {
        return telnetProperties;
    }

    public void setTelnetProperties(TelnetProperties telnetProperties) {
        this.telnetProperties = telnetProperties;
    }

    public LocalProperties getLocalProperties() {
        return localProperties;
    }

    public void setLocalProperties(LocalProperties localProperties) {
        this.localProperties = localProperties;
    }

    public SerialProperties getSerialProperties() {
        return serialProperties;
    }

    public void setSerialProperties(SerialProperties serialProperties) {
        this.serialProperties = serialProperties;
    }

    /** The charset of the SSH settings, else of the Telnet settings; null when neither sets one. */
    public String getCharset() {
        if (sshProperties != null && sshProperties.getCharset() != null) {
            return sshProperties.getCharset();
        }
        return telnetProperties == null ? null : telnetProperties.getCharset();
    }

    /** The SSH settings, created empty when the connection has none. */
    public SshProperties getSafeSshProperties() {
        if (sshProperties == null) {
            sshProperties = new SshProperties();
        }
        return sshProperties;
    }

    /** The Telnet settings, created empty when the connection has none. */
    public TelnetProperties getSafeTelnetProperties() {
        if (telnetProperties == null) {
            telnetProperties = new TelnetProperties();
        }
        return telnetProperties;
    }

    public void setConfig(ConnectionType type, ConnectionRemoteProperties properties) {
        if (type == ConnectionType.ssh) {
            sshProperties = (SshProperties) properties;
        } else if (type == ConnectionType.telnet) {
            telnetProperties = (TelnetProperties) properties;
        }
    }

    /** Serial, local, then SSH, then Telnet: the first kind of settings the connection has. */
    public ConnectionType getType() {
        if (serialProperties != null) {
            return ConnectionType.serial;
        }
        if (localProperties != null) {
            return ConnectionType.local;
        }
        if (sshProperties != null && telnetProperties != null) {
            return ConnectionType.both_ssh_telnet;
        }
        if (sshProperties != null) {
            return ConnectionType.ssh;
        }
        if (telnetProperties != null) {
            return ConnectionType.telnet;
        }
        return ConnectionType.none;
    }

    public HostType getHostType() {
        return localProperties != null ? HostType.local : HostType.remote;
    }

    /** The colour scheme of the connection's SSH (or Telnet) settings; null when it has none. */
    public String getColorScheme() {
        ConnectionRemoteProperties properties = getType() == ConnectionType.telnet ? telnetProperties : sshProperties;
        return properties == null ? null : properties.getColorScheme();
    }

    public void setColorScheme(String colorScheme) {
        ConnectionRemoteProperties properties = getType() == ConnectionType.telnet ? telnetProperties : sshProperties;
        if (properties != null) {
            properties.setColorScheme(colorScheme);
        }
    }

    /** The connection as a URI such as ssh://user@host:22, or null when it has no address. */
    public URI getUri() {
        ConnectionType type = getType();
        ConnectionRemoteProperties properties = type == ConnectionType.telnet ? telnetProperties : sshProperties;
        String scheme = type == ConnectionType.local ? "local" : type == ConnectionType.telnet ? "telnet" : "ssh";
        String user = null;
        int port = -1;
        if (properties != null) {
            if (properties.getIdentity() != null) {
                user = properties.getIdentity().getUsername();
            }
            if (properties.getPort() != null) {
                port = properties.getPort();
            }
        }
        try {
            return new URI(scheme, user, host, port, null, null, null);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** Takes over every field of the other connection; the settings objects are shared. */
    protected void copyFrom(BaseConnection other) {
        id = other.id;
        hostId = other.hostId;
        alias = other.alias;
        host = other.host;
        uuid = other.uuid;
        osModelType = other.osModelType;
        sshProperties = other.sshProperties;
        telnetProperties = other.telnetProperties;
        localProperties = other.localProperties;
        serialProperties = other.serialProperties;
    }

    /** A copy whose settings can be changed without touching this connection. */
    public BaseConnection cloneConnection() {
        try {
            BaseConnection copy = (BaseConnection) super.clone();
            if (sshProperties != null) {
                copy.sshProperties = (SshProperties) sshProperties.copy();
            }
            if (telnetProperties != null) {
                copy.telnetProperties = (TelnetProperties) telnetProperties.copy();
            }
            if (localProperties != null) {
                copy.localProperties = new LocalProperties(localProperties.getLocalPath());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
