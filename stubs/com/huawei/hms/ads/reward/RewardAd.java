// Stand-in for Huawei's rewarded ad: loadAd with a non-empty id after HwAds.init loads it, else fails
// (code 1 = invalid request, 0 = SDK not initialised); show of a loaded ad plays it (opened, started,
// rewarded, completed, closed) and unloads it. Callbacks are posted to the main looper.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

public class RewardAd {
    private final String unitId;
    private String userId;
    private boolean loaded;
    private volatile RewardAdListener listener;

    public RewardAd(Context context, String adId) {
        this.unitId = adId;
    }

    public void loadAd(String adId, AdParam adParam) {
        final int error = TextUtils.isEmpty(adId) ? 1 : (HwAds.isInitialized() ? -1 : 0);
        synchronized (this) {
            loaded = loaded || error < 0;
        }
        post(() -> {
            if (listener == null) return;
            if (error < 0) listener.onRewardAdLoaded();
            else listener.onRewardAdFailedToLoad(error);
        });
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        synchronized (this) {
            if (!loaded) return;
            loaded = false;
            Log.d("RewardAd", "show " + unitId + " to user " + userId);
        }
        post(() -> {
            if (listener == null) return;
            listener.onRewardAdOpened();
            listener.onRewardAdStarted();
            listener.onRewarded(new Reward("reward", 1));
            listener.onRewardAdCompleted();
            listener.onRewardAdClosed();
        });
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRewardAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
