// Stand-in for the terminal library's SSH connection settings: where and as whom an SSH transport
// logs in.
package com.valmenex.terminal.transport.ssh;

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

    public SshTarget(String host, int port, String username, String password, String privateKey,
                     String passphrase, int keepAliveInterval, boolean keepAliveWantReply) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
        this.keepAliveInterval = keepAliveInterval;
        this.keepAliveWantReply = keepAliveWantReply;
    }
}
