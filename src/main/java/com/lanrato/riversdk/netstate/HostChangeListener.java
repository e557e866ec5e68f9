/*
 * Notified with the new host string whenever the host changes.
 */
package com.lanrato.riversdk.netstate;

public interface HostChangeListener {
    void onHostChanged(String newHost);
}
