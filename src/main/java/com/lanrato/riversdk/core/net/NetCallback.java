package com.lanrato.riversdk.core.net;

/**
 * Result of a NetMessage: the response (body text, JSONObject or File, by handler) or an error.
 */
public interface NetCallback {

    void callbackSuccess(Object result);

    void callbackError(String error);
}
