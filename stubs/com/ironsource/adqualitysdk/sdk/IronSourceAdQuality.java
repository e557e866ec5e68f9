// Stand-in for IronSource's ad quality SDK: initialises once per app key.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();
    private final Set<String> appKeys = new HashSet<>();

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, String appKey) {
        // Just logs each new key; the real SDK begins monitoring ads.
        if (appKeys.add(appKey)) Log.d("IronSourceAdQuality", "initialized for " + appKey);
    }
}
