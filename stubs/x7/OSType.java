// Stand-in for the terminal library's remote operating system kinds (obfuscated package x7).
package x7;

public enum OSType {
    Unknown,
    Linux,
    MacOS,
    FreeBSD,
    Windows,
    Android
}
