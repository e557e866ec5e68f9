package com.lanrato.riversdk.ads.monetization.Listener;

import android.os.Bundle;

/**
 * Rewarded video events; the bundles carry the ad's info.
 */
public interface RewardedVideoListener {

    void onAdAvailable(Bundle bundle);

    void onAdUnavailable();

    void onAdOpened(Bundle bundle);

    void onAdShowFailed(Bundle bundle);

    void onAdClicked(Bundle bundle);

    void onAdRewarded(Bundle bundle);

    void onAdClosed(Bundle bundle);
}
