/*
 * Adapts IronSource LevelPlay rewarded video to the mediation layer. The first initMediationSDK
 * call in the whole process applies DMA consent and registers one global listener that copies each
 * event's AdInfo into a reused Bundle before forwarding it. IronSource.init itself runs on every
 * load, using the ad unit id as its key, followed by the ad quality SDK. Availability, show and
 * lifecycle calls go straight to IronSource's static API. setDMAStatus has to come before
 * initMediationSDK, and setGameUserId before a load, to take effect.
 */
package com.lanrato.riversdk.ads.monetization.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.ads.monetization.Listener.RewardedVideoListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceAdapter extends IncreaseAdapter {
    private final String TAG = "IronSourceAdapter";
    private final String MEDIATION_NAME = "IronSource";

    public enum InitState {
        INIT_STATE_NONE,
        INIT_STATE_IN_PROGRESS,
        INIT_STATE_SUCCESS,
        INIT_STATE_FAILED
    }

    private static final String DEFAULT_APP_ID = "defaultAPPId";
    //应用Id参数
    private final String APPId = "appId";
    /**
     * Static, so only the first adapter in the process applies consent and registers its listener;
     * the listeners of later instances are never attached.
     */
    private static AtomicBoolean mWasInitCalled = new AtomicBoolean(false);

    private static InitState mInitState = InitState.INIT_STATE_NONE;
    private Bundle mCacheBundle = null;

    @Override
    public void initMediationSDK(Activity activity, IncreaseAdapterParameters mediationAdParameter, RewardedVideoListener listener) {
        if (mWasInitCalled.compareAndSet(false, true)) {
            setPrivacySettings(activity);
            setRewardVideoListener(listener);
            // Marked success before IronSource.init has run; the init callback in
            // loadMediationRewardVideo sets it again.
            mInitState = InitState.INIT_STATE_SUCCESS;
        }
    }

    @Override
    public void loadMediationRewardVideo(Activity activity, IncreaseAdapterParameters mediationAdParameter) {
        Context context = activity.getApplicationContext();
        String adUnitId = mediationAdParameter.getAdUnitId();
        String userId = getGameUserId();
        // A user id set through setGameUserId is pushed to IronSource on each load, before init.
        if (userId != null) {
            setUserID(userId);
        }
        // A null or empty unit id skips init and the ad quality setup, so the load does nothing.
        if (!TextUtils.isEmpty(adUnitId)) {
            //在请求阶段调用init
            IronSource.init(context, adUnitId, new InitializationListener() {
                @Override
                public void onInitializationComplete() {
                    mInitState = InitState.INIT_STATE_SUCCESS;
                }
            }, IronSource.AD_UNIT.REWARDED_VIDEO);
            // The same id is passed to the ad quality SDK as its app id.
            initAdQualitySDK(context, adUnitId);
        }
    }

    @Override
    public boolean isRewardVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void showRewardVideo(Activity activity) {
        // When nothing is available, the call returns without any callback to the listener.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void setUserID(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            IronSource.setUserId(userId);
        }
    }

    @Override
    void setPrivacySettings(Context context) {
        String dmaStatus = getDMAStatus();
        // Example: "1" calls setConsent(true) and "0" calls setConsent(false); null or any other
        // string changes nothing.
        if (dmaStatus == null) {
            return;
        }
        switch (dmaStatus) {
            case "0":
                IronSource.setConsent(false);
                break;
            case "1":
                IronSource.setConsent(true);
                break;
        }
    }

    private void initAdQualitySDK(Context context, String appId) {
        IronSourceAdQuality.getInstance().initialize(context, appId);
    }

    private void setRewardVideoListener(final RewardedVideoListener listener) {
        // The listener is set on IronSource's static API, so it serves every adapter instance; all
        // events except onAdUnavailable hand over the shared cached Bundle.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                LogHelper.i(TAG, "IronSource onAdAvailable:" + adInfo.toString());
                Bundle adBundle = getCacheBundle();
                transAdInfoToBundle(adInfo, adBundle);
                listener.onAdAvailable(adBundle);
            }

            @Override
            public void onAdUnavailable() {
                LogHelper.i(TAG, "IronSource onAdUnavailable:");
                listener.onAdUnavailable();
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                LogHelper.i(TAG, "IronSource onAdOpened:" + adInfo.toString());
                Bundle adBundle = getCacheBundle();
                transAdInfoToBundle(adInfo, adBundle);
                listener.onAdOpened(adBundle);
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Bundle adBundle = getCacheBundle();
                transAdInfoToBundle(adInfo, adBundle);
                // The IronSourceError is dropped; only the ad info fields reach the listener.
                listener.onAdShowFailed(adBundle);
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                LogHelper.i(TAG, "IronSource onAdClosed:" + adInfo.toString());
                Bundle adBundle = getCacheBundle();
                transAdInfoToBundle(adInfo, adBundle);
                listener.onAdClosed(adBundle);
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                LogHelper.i(TAG, "IronSource onAdClicked:" + adInfo.toString());
                Bundle adBundle = getCacheBundle();
                transAdInfoToBundle(adInfo, adBundle);
                listener.onAdClicked(adBundle);
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                LogHelper.i(TAG, "IronSource onAdRewarded:" + adInfo.toString());
                Bundle adBundle = getCacheBundle();
                transAdInfoToBundle(adInfo, adBundle);
                listener.onAdRewarded(adBundle);
            }
        });
    }

    /**
     * Tags the Bundle with source "IronSource" and copies the network, instance, auction, unit,
     * precision, country and both revenue figures; a null adInfo leaves the Bundle empty, since
     * getCacheBundle has cleared it.
     */
    private void transAdInfoToBundle(AdInfo adInfo, Bundle adBundle) {
        if(adInfo != null) {
            adBundle.putString("source", MEDIATION_NAME);
            adBundle.putString("adNetwork", adInfo.getAdNetwork());
            adBundle.putString("instanceId", adInfo.getInstanceId());
            adBundle.putDouble("revenue", adInfo.getRevenue());
            adBundle.putDouble("lifetimeRevenue", adInfo.getLifetimeRevenue());
            adBundle.putString("auctionId", adInfo.getAuctionId());
            adBundle.putString("adUnit", adInfo.getAdUnit());
            adBundle.putString("precision", adInfo.getPrecision());
            adBundle.putString("country", adInfo.getCountry());
        }
    }

    /**
     * Returns the same Bundle each time, emptied under a lock on this, so a listener that keeps it
     * past its callback will see it cleared and refilled by the next event.
     */
    private Bundle getCacheBundle() {
        synchronized (this) {
            if (mCacheBundle == null) {
                mCacheBundle = new Bundle();
            }
            mCacheBundle.clear();
            return mCacheBundle;
        }
    }
}
