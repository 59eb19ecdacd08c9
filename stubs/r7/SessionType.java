// Stand-in for the terminal library's session kinds (obfuscated package r7).
package r7;

public enum SessionType {
    Terminal,
    Telnet,
    MOSH,
    Background,
    FileSystem
}
