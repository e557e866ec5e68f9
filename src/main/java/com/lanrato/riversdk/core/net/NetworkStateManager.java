package com.lanrato.riversdk.core.net;

/**
 * Holds the callback type for network connectivity changes.
 */
public final class NetworkStateManager {

    private NetworkStateManager() {
    }

    public interface NetworkStateCallback {
        void onConnected();

        void onDisconnected();
    }
}
