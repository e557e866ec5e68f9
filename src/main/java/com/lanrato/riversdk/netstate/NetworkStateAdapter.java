/*
 * No-op implementation of NetworkStateCallback, so a subclass overrides only the connection events
 * it cares about.
 */
package com.lanrato.riversdk.netstate;

import com.lanrato.riversdk.core.net.NetworkStateManager;

public class NetworkStateAdapter implements NetworkStateManager.NetworkStateCallback {
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }
}
