// Stand-in for the IronSource mediation SDK (rewarded video): init loads one ad built from the app key;
// a show plays it (opened, rewarded, closed), counts it for the default placement and loads the next
// unless that placement reached its cap (then onAdUnavailable). Callbacks are posted to the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO }

    static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";
    /**
     * In this stub the cap is a fixed three shows per process, while the real SDK takes placement
     * capping from the ironSource dashboard.
     */
    static final int PLACEMENT_CAP = 3;

    private static String sAppKey, sUserId;
    private static boolean sConsent = true, sPaused, sLoadPending;
    private static int sAdCount;
    private static double sLifetimeRevenue;
    private static AdInfo sLoadedAd;
    private static LevelPlayRewardedVideoListener sListener;
    private static final Map<String, Integer> sShows = new HashMap<>();

    public static synchronized void init(Context context, String appKey, final InitializationListener listener,
                                         AD_UNIT... adUnits) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        sAppKey = appKey;
        if (listener != null) post(listener::onInitializationComplete);
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO) && sLoadedAd == null) {
            loadNext();
        }
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return sLoadedAd != null && !isRewardedVideoPlacementCapped(DEFAULT_PLACEMENT);
    }

    public static synchronized void showRewardedVideo(Activity activity) {
        final LevelPlayRewardedVideoListener l = sListener;
        final AdInfo ad = sLoadedAd;
        if (ad == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            final IronSourceError error = new IronSourceError(ad == null ? 509 : 520,
                    ad == null ? "No ads to show" : "Activity is not usable");
            if (l != null) post(() -> l.onAdShowFailed(error, ad));
            return;
        }
        sLoadedAd = null;
        sLifetimeRevenue += ad.getRevenue();
        Integer n = sShows.get(DEFAULT_PLACEMENT);
        sShows.put(DEFAULT_PLACEMENT, n == null ? 1 : n + 1);
        final Placement placement = new Placement(DEFAULT_PLACEMENT);
        post(() -> {
            if (l != null) {
                l.onAdOpened(ad);
                l.onAdRewarded(placement, ad);
                l.onAdClosed(ad);
            }
            synchronized (IronSource.class) {
                loadNext();
            }
        });
    }

    // While the app is paused no ad loads; a pending load runs on resume.
    public static synchronized void onResume(Activity activity) {
        sPaused = false;
        if (sLoadPending) loadNext();
    }

    public static synchronized void onPause(Activity activity) {
        sPaused = true;
    }

    public static synchronized void setUserId(String userId) {
        sUserId = userId;
    }

    // Without consent only non-personalised ads (lower revenue) are served.
    public static synchronized void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static synchronized void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        sListener = listener;
    }

    public static synchronized boolean isRewardedVideoPlacementCapped(String placementName) {
        Integer n = sShows.get(placementName);
        return n != null && n >= PLACEMENT_CAP;
    }

    /** Test hook: forgets the ad state (the listener, set once per process by the adapter, stays). */
    public static synchronized void reset() {
        sAppKey = sUserId = null;
        sConsent = true;
        sPaused = sLoadPending = false;
        sAdCount = 0;
        sLifetimeRevenue = 0;
        sLoadedAd = null;
        sShows.clear();
    }

    private static void loadNext() {
        sLoadPending = sPaused;
        if (sPaused || sAppKey == null || sLoadedAd != null) {
            return;
        }
        final LevelPlayRewardedVideoListener l = sListener;
        final AdInfo ad;
        if (isRewardedVideoPlacementCapped(DEFAULT_PLACEMENT)) {
            ad = null;
        } else {
            // A fixed 0.02 with consent or 0.01 without, whereas the real SDK reports the revenue
            // of the ad that won its auction.
            double revenue = sConsent ? 0.02 : 0.01;
            ad = new AdInfo(sAppKey + "-" + ++sAdCount + (sUserId == null ? "" : "-" + sUserId), "ironSource",
                    String.valueOf(sAdCount), "rewarded_video", revenue, sLifetimeRevenue + revenue, "ESTIMATED",
                    Locale.getDefault().getCountry());
        }
        sLoadedAd = ad;
        post(() -> {
            if (l == null) return;
            if (ad != null) l.onAdAvailable(ad);
            else l.onAdUnavailable();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
