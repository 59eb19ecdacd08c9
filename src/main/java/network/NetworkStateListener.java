package network;

/**
 * Told when the device's network connection comes back or goes away.
 */
public interface NetworkStateListener {
    void onConnectionAvailable();

    void onConnectionLost();
}
