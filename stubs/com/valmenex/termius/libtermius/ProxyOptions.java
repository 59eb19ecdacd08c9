// Stand-in for the terminal library's proxy options of an SSH connection.
package com.valmenex.termius.libtermius;

public final class ProxyOptions {
    /** 1 HTTP CONNECT, 2 SOCKS4, 3 SOCKS5. */
    private int type = 1;
    private String host;
    private Integer port;
    private String username;
    private String password;

    public int getType() {
        return type;
    }

    public void setType(int type) {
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
