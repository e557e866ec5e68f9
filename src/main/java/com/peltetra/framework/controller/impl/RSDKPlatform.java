/*
 * Process-wide singleton that keeps the current pay plugin id in a volatile field, so a value set
 * on one thread is read by others.
 */
package com.peltetra.framework.controller.impl;

/**
 * Holds which plugin currently serves payments.
 */
public class RSDKPlatform {

    private static final RSDKPlatform sInstance = new RSDKPlatform();
    private volatile String mCurrentPayPluginId = "";

    public static RSDKPlatform getInstance() {
        return sInstance;
    }

    public void setCurrentPayPluginId(String pluginId) {
        // The getter therefore never returns null.
        mCurrentPayPluginId = pluginId == null ? "" : pluginId;
    }

    public String getCurrentPayPluginId() {
        return mCurrentPayPluginId;
    }
}
