// Stand-in for the terminal library's port-forwarding transport factory: the transport of one
// forwarding rule over the options' SSH login.
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import pk.TransportCreator;

public final class PortForwardingTransportCreator implements TransportCreator<PortForwardingSessionTransport> {
    private final SshOptions sshOptions;
    private final RuleDBModel rule;

    public PortForwardingTransportCreator(SshOptions sshOptions, RuleDBModel rule) {
        this.sshOptions = sshOptions;
        this.rule = rule;
    }

    @Override
    public PortForwardingSessionTransport create() {
        String type = rule.getType() == null ? "" : rule.getType();
        PortForwardingSessionTransport.Kind kind = type.startsWith("Remote") ? PortForwardingSessionTransport.Kind.Remote
                : type.startsWith("Dynamic") ? PortForwardingSessionTransport.Kind.Dynamic
                : PortForwardingSessionTransport.Kind.Local;
        String bindAddress = rule.getBoundAddress() == null || rule.getBoundAddress().isEmpty()
                ? "127.0.0.1" : rule.getBoundAddress();
        return new PortForwardingSessionTransport(sshOptions.toSshTarget(), kind, bindAddress,
                rule.getLocalPort(), rule.getHost(), rule.getRemotePort());
    }
}
