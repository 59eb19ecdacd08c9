package connectionproperties;

/**
 * A connection typed in or opened from an ssh:// or telnet:// link: protocol, user, host, port and
 * an optional password. A port below 1 means the protocol's default port.
 */
public class QuickConnectionProperties {

    private String protocol;
    private String username;
    private String host;
    private int port;
    private String password;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
