// Stand-in for the terminal library's telnet connection options.
package com.valmenex.termius.libtermius.wrappers.options;

public final class TelnetOptions {
    private final String username;
    private final String password;
    private final String host;
    private final int port;
    private final String terminalType;

    public TelnetOptions(String username, String password, String host, int port, String terminalType) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.terminalType = terminalType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getTerminalType() {
        return terminalType;
    }
}
