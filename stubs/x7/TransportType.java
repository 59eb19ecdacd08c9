// Stand-in for the terminal library's transport kinds (obfuscated package x7).
package x7;

public enum TransportType {
    SSH,
    Telnet,
    Mosh,
    Local,
    Serial,
    PortForwarding,
    FileSystem
}
