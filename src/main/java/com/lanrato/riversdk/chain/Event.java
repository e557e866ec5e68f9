package com.lanrato.riversdk.chain;

import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.Map;

/**
 * An event passed along the EventHandler chain; code picks how each handler treats it and the
 * callback info carries the result that ends it.
 */
public class Event {

    public int code;

    private final EventCallbackInfo callbackInfo;

    public Event(int code, EventCallbackInfo callbackInfo) {
        this.code = code;
        this.callbackInfo = callbackInfo;
    }

    public EventCallbackInfo getCallbackInfo() {
        return callbackInfo;
    }

    public static class EventCallbackInfo {
        private final SDKCallback callback;
        private int statusCode;
        private Map<String, String> params;

        public EventCallbackInfo(SDKCallback callback, int statusCode, Map<String, String> params) {
            this.callback = callback;
            this.statusCode = statusCode;
            this.params = params;
        }

        public SDKCallback getCallback() {
            return callback;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
