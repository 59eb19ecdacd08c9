package proxytypes;

/**
 * The protocols a proxy can speak.
 */
public enum ProxyType {
    http,
    socks,
    socks4
}
