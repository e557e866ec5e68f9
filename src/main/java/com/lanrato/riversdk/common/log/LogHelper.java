/*
 * Static logging wrappers: each level method forwards to the matching android.util.Log call under
 * the tag the caller passes.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

/**
 * SDK log helper over android.util.Log. A null message is logged as "null".
 */
public class LogHelper {

    /**
     * Used only by the tag-less e overload.
     */
    private static final String DEFAULT_TAG = "RiverSDK";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /**
     * The throwable's toString becomes the message, and the throwable itself is also passed to
     * Log.e, so its stack trace is logged too.
     */
    public static void exception(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
