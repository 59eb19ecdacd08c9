/*
 * Holds one SSH settings row as mutable fields over SyncableModel's sync state. It has only the
 * empty constructor, so every value comes from the setters. The boxed fields, port and the three
 * ids, can hold null, while the two booleans default to false and the strings to null.
 */
package com.server.auditor.ssh.client.database.models.config;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * The SSH settings of a host or group.
 */
public class SshRemoteConfigDBModel extends SyncableModel {

    /**
     * Integer rather than int, so an unset port stays null instead of reading as 0. Unboxing a
     * null port into an int throws NullPointerException.
     */
    private Integer port;
    private String charset;
    private String colorScheme;
    /**
     * useMosh and moshServerCommand are stored independently, and nothing here ties one to the
     * other.
     */
    private boolean useMosh;
    private String moshServerCommand;
    private boolean useAgentForwarding;
    /**
     * Held as one string, and its layout is not parsed here.
     */
    private String environmentVariables;
    /**
     * The links to a startup snippet, a proxy and an identity are nullable Long ids.
     */
    private Long startupSnippetId;
    private Long proxyId;
    private Long identityId;

    public SshRemoteConfigDBModel() {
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

    public boolean isUseMosh() {
        return useMosh;
    }

    public void setUseMosh(boolean useMosh) {
        this.useMosh = useMosh;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        this.moshServerCommand = moshServerCommand;
    }

    public boolean isUseAgentForwarding() {
        return useAgentForwarding;
    }

    public void setUseAgentForwarding(boolean useAgentForwarding) {
        this.useAgentForwarding = useAgentForwarding;
    }

    public String getEnvironmentVariables() {
        return environmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    public Long getStartupSnippetId() {
        return startupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        this.startupSnippetId = startupSnippetId;
    }

    public Long getProxyId() {
        return proxyId;
    }

    public void setProxyId(Long proxyId) {
        this.proxyId = proxyId;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
