/*
 * Push plugin: it reports its id and versions, switches debug mode, starts or stops push, and sets
 * or removes an alias or a list of tags.
 */
package com.peltetra.framework;

import java.util.ArrayList;

/**
 * A push plugin; its results come back through PushWrapper.onActionResult.
 */
public interface InterfacePush {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void setDebugMode(boolean debug);

    void startPush();

    void closePush();

    void setAlias(String alias);

    void delAlias(String alias);

    void setTags(ArrayList<String> tags);

    void delTags(ArrayList<String> tags);
}
