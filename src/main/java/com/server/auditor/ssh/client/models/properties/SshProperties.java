/*
 * Adds SSH-only options to the port, identity, charset and colour scheme kept in the base class,
 * including a proxy and the session of a host chain. The object stays mutable and is filled
 * through setters or the full constructor. The base copy method uses Object.clone, so a copy
 * shares the same snippet, proxy and identity objects with the original.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * SSH settings of a connection.
 */
public class SshProperties extends ConnectionRemoteProperties {

    private boolean useMosh;
    private String moshServerCommand;
    private boolean useAgentForwarding;
    private String environmentVariables;
    private SnippetItem startupSnippet;
    // The host chain the connection runs through, while it runs through one.
    private Integer hostChainSessionId;
    private Proxy proxy;

    public SshProperties() {
    }

    /**
     * The shared fields go through the base setters because they are private there. Mosh, agent
     * forwarding and the host chain id keep their defaults: false, false and null.
     */
    public SshProperties(Integer port, Identity identity, String charset, String colorScheme,
                         String environmentVariables, SnippetItem startupSnippet, Proxy proxy) {
        setPort(port);
        setIdentity(identity);
        setCharset(charset);
        setColorScheme(colorScheme);
        this.environmentVariables = environmentVariables;
        this.startupSnippet = startupSnippet;
        this.proxy = proxy;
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

    public SnippetItem getStartupSnippet() {
        return startupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        this.startupSnippet = startupSnippet;
    }

    public Integer getHostChainSessionId() {
        return hostChainSessionId;
    }

    public void setHostChainSessionId(Integer hostChainSessionId) {
        this.hostChainSessionId = hostChainSessionId;
    }

    /**
     * Overrides the base method, which returns null, so that an SSH connection reports its stored
     * proxy.
     */
    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Reads the key through the identity and returns null when no identity is set.
     */
    public SshKeyDBModel getSshKey() {
        return getIdentity() == null ? null : getIdentity().getSshKey();
    }
}
