/*
 * Lists the possible states of a connection attempt.
 */
package app.history;

public enum ConnectionState {
     unknown,
     connecting,
     success,
     canceled,
     failed
}
