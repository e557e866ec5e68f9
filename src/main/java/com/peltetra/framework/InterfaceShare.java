package com.peltetra.framework;

import java.util.Hashtable;

/**
 * A share plugin; its results come back through ShareWrapper.onShareResult.
 */
public interface InterfaceShare {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void setDebugMode(boolean debug);

    void share(Hashtable<String, String> info);
}
