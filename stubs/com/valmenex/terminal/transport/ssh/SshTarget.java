// Stand-in for the terminal library's SSH connection settings: where and as whom an SSH transport
// logs in.
package com.valmenex.terminal.transport.ssh;

import com.valmenex.termius.libtermius.ProxyOptions;

public final class SshTarget {
    public final String host;
    public final int port;
    public final String username;
    public final String password;
    public final String privateKey;
    public final String passphrase;
    /** Seconds between keep-alive requests; 0 for none. */
    public final int keepAliveInterval;
    public final boolean keepAliveWantReply;
    /** The proxy the connection goes through; null for a direct connection. */
    public final ProxyOptions proxy;
    /** Asks the user about the host key and for a password; null when nobody can be asked. */
    public final SshPrompter prompter;

    public SshTarget(String host, int port, String username, String password, String privateKey,
                     String passphrase, int keepAliveInterval, boolean keepAliveWantReply) {
        this(host, port, username, password, privateKey, passphrase, keepAliveInterval, keepAliveWantReply, null);
    }

    public SshTarget(String host, int port, String username, String password, String privateKey,
                     String passphrase, int keepAliveInterval, boolean keepAliveWantReply, ProxyOptions proxy) {
        this(host, port, username, password, privateKey, passphrase, keepAliveInterval, keepAliveWantReply, proxy, null);
    }

    public SshTarget(String host, int port, String username, String password, String privateKey,
                     String passphrase, int keepAliveInterval, boolean keepAliveWantReply, ProxyOptions proxy,
                     SshPrompter prompter) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
        this.keepAliveInterval = keepAliveInterval;
        this.keepAliveWantReply = keepAliveWantReply;
        this.proxy = proxy;
        this.prompter = prompter;
    }

    public SshTarget withProxy(ProxyOptions proxy) {
        return new SshTarget(host, port, username, password, privateKey, passphrase, keepAliveInterval, keepAliveWantReply, proxy, prompter);
    }
}
