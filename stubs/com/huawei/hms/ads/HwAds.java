// Stand-in for Huawei Ads' global setup: init marks the SDK ready (reward loads fail before) and the
// global request options are kept.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    private static boolean sInitialized;
    private static RequestOptions sOptions = new RequestOptions(0);

    public static synchronized void init(Context context) {
        sInitialized = context != null;
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static synchronized RequestOptions getRequestOptions() {
        return sOptions;
    }

    public static synchronized void setRequestOptions(RequestOptions options) {
        sOptions = options;
    }

    /** Test hook: back to a fresh process. */
    public static synchronized void reset() {
        sInitialized = false;
        sOptions = new RequestOptions(0);
    }
}
