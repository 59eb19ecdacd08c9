// Stand-in for the terminal library's SSH shell transport factory: the shell transport
// (SshShellTransport on Apache MINA sshd) for the options' login, with its pty, environment, agent
// forwarding and proxy.
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.valmenex.terminal.transport.common.base.TransportBase;
import com.valmenex.terminal.transport.ssh.SshShellTransport;
import com.valmenex.terminal.transport.ssh.SshTarget;
import com.valmenex.termius.libtermius.ProxyOptions;
import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.wrappers.options.AgentOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.util.Collections;
import java.util.Map;

import pk.TransportCreator;
import proxytypes.ProxyType;

public final class ShellTransportCreator implements TransportCreator<TransportBase> {
    private final SshOptions sshOptions;
    private Map<String, String> envVariables = Collections.emptyMap();
    private boolean canGetOsType;
    private boolean canParseHistory;
    private PtyOptions ptyOptions;
    private AgentOptions agentOptions;
    private Proxy proxy;

    public ShellTransportCreator(SshOptions sshOptions) {
        this.sshOptions = sshOptions;
    }

    public void setEnvVariables(Map<String, String> envVariables) {
        this.envVariables = envVariables == null ? Collections.emptyMap() : envVariables;
    }

    /** Whether the transport reports the remote OS (read from the server's version string). */
    public void setCanGetOsType(boolean canGetOsType) {
        this.canGetOsType = canGetOsType;
    }

    /** Shell history isn't parsed by this stand-in; the transport's history stays empty. */
    public void setCanParseHistory(boolean canParseHistory) {
        this.canParseHistory = canParseHistory;
    }

    public void setPtyOptions(PtyOptions ptyOptions) {
        this.ptyOptions = ptyOptions;
    }

    public void setAgentOptions(AgentOptions agentOptions) {
        this.agentOptions = agentOptions;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public TransportBase create() {
        SshTarget target = sshOptions.toSshTarget().withProxy(proxyOptions());
        return new SshShellTransport(target, ptyOptions, envVariables, agentOptions, canGetOsType);
    }

    /** The options' proxy, else the one set here. */
    private ProxyOptions proxyOptions() {
        if (sshOptions.getProxyOptions() != null || proxy == null) {
            return sshOptions.getProxyOptions();
        }
        ProxyOptions options = new ProxyOptions();
        options.setHost(proxy.getHost());
        options.setPort(proxy.getPort());
        if (proxy.getIdentity() != null) {
            options.setUsername(proxy.getIdentity().getUsername());
            options.setPassword(proxy.getIdentity().getPassword());
        }
        options.setType(proxy.getType() == ProxyType.socks ? 3 : proxy.getType() == ProxyType.socks4 ? 2 : 1);
        return options;
    }
}
