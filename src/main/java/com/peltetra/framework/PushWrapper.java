package com.peltetra.framework;

/**
 * Carries push plugin results to the game.
 */
public class PushWrapper {

    public static void onActionResult(InterfacePush adapter, int code, String msg) {
        PluginWrapper.deliverActionResult("push", code, msg);
    }
}
