/*
 * Reports rewarded-video ad events to RiverDataMonitor under the fixed event type custom_iaa.
 * Callers pass an event name plus Bundles. The three-argument overload merges role data into the
 * info bundle. The bundle is then flattened into a HashMap, and reportAdsEvent hands that map to
 * the monitor singleton.
 */
package com.lanrato.riversdk.ads.monetization;

import android.os.Bundle;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

public class AdsEventHandler {

    public static final String VIDEO_LOADED = "video_loaded";
    public static final String VIDEO_LOAD_FAILED = "video_load_failed";
    public static final String VIDEO_PLAY = "video_play";
    public static final String VIDEO_END = "video_end";
    public static final String VIDEO_REWARD = "video_reward";

    public static final String ADS_EVENTS_TYPE = "custom_iaa";

    public static void trackMonetizationEvent(String eventName, Bundle infoBundle) {
        trackMonetizationEvent(eventName, null, infoBundle);
    }

    public static void trackMonetizationEvent(String eventName, Bundle gameRoleBundle, Bundle infoBundle) {
        // Role keys overwrite same-named info keys because putAll replaces them, and the merge
        // changes the caller's infoBundle. If infoBundle is null, the role data is not reported
        // and an empty map is sent.
        if (gameRoleBundle != null && infoBundle != null) {
            infoBundle.putAll(gameRoleBundle);
        }

        reportAdsEvent(eventName, getAdInfoMap(infoBundle));
    }

    public static void reportAdsEvent(String eventName, Map<String, Object> monetizationInfo) {
        RiverDataMonitor.getInstance().trackMonetizationEvent(ADS_EVENTS_TYPE, eventName, monetizationInfo);

    }

    public static Map<String, Object> getAdInfoMap(Bundle adInfoBundle) {
        Map<String, Object> values = new HashMap<>();
        // A null bundle yields an empty, mutable map, so trackMonetizationEvent always passes a
        // non-null map on to the monitor.
        if (adInfoBundle == null) {
            return values;
        }

        for (String key : adInfoBundle.keySet()) {
            values.put(key, adInfoBundle.get(key));
        }
        return values;
    }
}
