/*
 * Two-value enum that tells whether a connection is local or remote.
 */
package app.connection;

public enum ConnectionScope {
    local,
    remote
}
