package com.peltetra.framework;

/**
 * Carries share plugin results to the game.
 */
public class ShareWrapper {

    public static void onShareResult(InterfaceShare adapter, int code, String msg) {
        PluginWrapper.deliverActionResult("share", code, msg);
    }
}
