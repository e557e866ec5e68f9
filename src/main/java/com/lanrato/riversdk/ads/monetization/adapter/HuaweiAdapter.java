/*
 * Bridges the Huawei reward ad to the mediation layer's RewardedVideoListener. The first
 * initMediationSDK call on an instance starts HwAds, builds one RewardAd for the given unit id,
 * and attaches a listener that turns Huawei load, open, reward and close events into listener
 * calls with empty Bundles. It also starts a background handler thread, and every load is posted
 * to that thread to run ten seconds later, whether it comes from loadMediationRewardVideo, from
 * showRewardVideo when nothing is ready, or from an ad closing. initMediationSDK has to run first,
 * since the other methods use the rewardAd and handler it creates.
 */
package com.lanrato.riversdk.ads.monetization.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.ads.monetization.Listener.RewardedVideoListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.consent.bean.AdProvider;
import com.huawei.hms.ads.consent.constant.ConsentStatus;
import com.huawei.hms.ads.consent.inter.Consent;
import com.huawei.hms.ads.consent.inter.ConsentUpdateListener;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HuaweiAdapter extends IncreaseAdapter{

    private final String TAG = "HuaweiAdapter";
    private final String MEDIATION_NAME = "Huawei";

    public enum InitState {
        INIT_STATE_NONE,
        INIT_STATE_IN_PROGRESS,
        INIT_STATE_SUCCESS,
        INIT_STATE_FAILED
    }

    //应用Id参数
    private final String APPId = "appId";

    private RewardAd rewardAd = null;

    private Bundle mCacheBundle = null;

    private RewardedVideoListener mRewardedVideoListener = null;

    /**
     * Unit id captured at init; showRewardVideo and the close callback reload with it.
     */
    private String adUnitId = null;

    //延时等待广告加载使用
    private static Handler handler;
    /**
     * Static, so shared by every instance: each instance's first init starts a new thread and
     * overwrites both fields, and later posts go to the newest one.
     */
    private static HandlerThread handlerThread;

    /**
     * Per instance: only the first initMediationSDK call on an adapter creates its rewardAd and
     * listener, and the thread and handler (shared by all instances) that delay loads.
     */
    private final AtomicBoolean mWasInitCalled = new AtomicBoolean(false);
    private static InitState mInitState = InitState.INIT_STATE_NONE;

    private AdParam adParam = null;

    @Override
    public void initMediationSDK(Activity activity, IncreaseAdapterParameters mediationAdParameter, RewardedVideoListener listener) {
        // compareAndSet lets exactly one caller through even if two threads race, so a repeat call
        // keeps the existing RewardAd and listener and ignores the new arguments.
        if (mWasInitCalled.compareAndSet(false, true)) {
            //初始化华为广告的管理器
            HwAds.init(activity);
            adUnitId = mediationAdParameter.getAdUnitId();
            adParam = getAdParam();
            //传入Activity和AdId创建激励视频广告对象
            rewardAd = new RewardAd(activity, adUnitId);
            setRewardVideoListener(listener);
            //启用延时加载
            handlerThread = new HandlerThread("HuaweiAdapter");
            handlerThread.start();
            // Bound to the background looper, so the delayed load runnables run on that thread,
            // not the caller's.
            handler = new Handler(handlerThread.getLooper());
            mInitState = InitState.INIT_STATE_SUCCESS;
        }
    }

    @Override
    public void loadMediationRewardVideo(Activity activity, IncreaseAdapterParameters mediationAdParameter) {
        //从施加给mediation的参数信息里面取出广告单元ID
        String adUnitId = mediationAdParameter.getAdUnitId();
        // The unit id passed to loadAd comes from this call's parameters, while the RewardAd
        // itself was built with the unit id seen at init.
        loadRewardVideoWithDelay(adUnitId);
    }

    @Override
    public boolean isRewardVideoAvailable() {
        // Reads rewardAd directly, so it throws NullPointerException if initMediationSDK has not
        // run on this instance.
        return rewardAd.isLoaded();
    }

    @Override
    public void showRewardVideo(Activity activity) {
        LogHelper.i(TAG, "Huawei showRewardVideo");
        if(rewardAd.isLoaded()) {
            LogHelper.i(TAG, "Huawei showRewardVideo: video loaded");
            rewardAd.show(activity);
        } else {
            // When not loaded, nothing is shown and no failure is reported; a load is scheduled
            // instead, and the listener hears onAdAvailable about ten seconds later if it
            // succeeds.
            loadRewardVideoWithDelay(adUnitId);
        }

    }

    /**
     * Each call posts its own runnable with a 10*1000 = 10,000 ms delay, and earlier runnables
     * stay queued, so two quick calls produce two loads; getAdParam is read when the runnable
     * runs. Without a RewardAd it only logs.
     */
    private void loadRewardVideoWithDelay(final String adId) {
        if(rewardAd != null) {
            Runnable loadAd = new Runnable() {
                @Override
                public void run() {
                    rewardAd.loadAd(adId, getAdParam());
                }
            };
            handler.postDelayed(loadAd, 10*1000);
        } else {
            LogHelper.i(TAG,"Huawei Adapter Exception function:loadRewardVideoInstantly");
        }
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.i(TAG, "Huawei onResume");
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.i(TAG, "Huawei onPause");
    }


    @Override
    public void setUserID(String userID) {
        // Null or empty ids are skipped, so the RewardAd keeps any id set before.
        if (!TextUtils.isEmpty(userID)) {
            rewardAd.setUserId(userID);
        }
    }

    @Override
    void setPrivacySettings(Context context) {
        LogHelper.i(TAG, "Huawei setPrivacySettings");
        // Only "0" and "1" change anything; null or any other value leaves consent as it was.
        String dmaStatus = getDMAStatus();
        if(dmaStatus != null) {
            if("0".equals(dmaStatus)) {
                Consent.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                // Rebuilds from the current global request options so other settings are kept,
                // only turning on the non-personalized flag; the "1" branch does not turn it back
                // off.
                HwAds.setRequestOptions(HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(1).build());
            } else if("1".equals(dmaStatus)) {
                Consent.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
            }
        }
    }

    private void setRewardVideoListener(final RewardedVideoListener listener) {
        mRewardedVideoListener = listener;
        // The callbacks call the captured listener argument, and each builds a fresh empty Bundle,
        // so no ad details reach the listener.
        rewardAd.setRewardAdListener(new RewardAdListener() {
            @Override
            public void onRewarded(Reward reward) {
                //激励奖励发放回调
                LogHelper.i(TAG, "Huawei RewardAdListener onRewarded Amount:" + reward.getAmount() + "Name:" + reward.getName());
                listener.onAdRewarded(new Bundle());
            }

            @Override
            public void onRewardAdClosed() {
                LogHelper.i(TAG, "Huawei onRewardAdClosed:" );
                //激励广告关闭后重新延时加载
                loadRewardVideoWithDelay(adUnitId);
                listener.onAdClosed(new Bundle());
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                LogHelper.i(TAG, "Huawei RewardAdListener onRewardAdFailedToLoad:" + errorCode);

                listener.onAdUnavailable();
            }

            @Override
            public void onRewardAdLeftApp() {
                //激励广告点击回调
                LogHelper.i(TAG, "Huawei RewardAdListener onRewardAdLeftApp:" );
            }

            @Override
            public void onRewardAdLoaded() {
                LogHelper.i(TAG, "Huawei RewardAdListener onRewardAdLoaded");
                listener.onAdAvailable(new Bundle());

            }

            @Override
            public void onRewardAdOpened() {
                LogHelper.i(TAG, "Huawei RewardAdListener onRewardAdOpened");
                listener.onAdOpened(new Bundle());
            }

            @Override
            public void onRewardAdCompleted() {
                LogHelper.i(TAG, "Huawei RewardAdListener onRewardAdCompleted");
            }

            @Override
            public void onRewardAdStarted() {
                LogHelper.i(TAG, "Huawei RewardAdListener onRewardAdStarted");
                // Also reported as onAdOpened, so one showing can give the listener two onAdOpened
                // calls when Huawei fires both started and opened.
                listener.onAdOpened(new Bundle());
            }
        });
    }

    private void checkConsentStatus(Activity activity) {
        Consent consentInfo = Consent.getInstance(activity);
        consentInfo.requestConsentUpdate(new ConsentUpdateListener() {
            @Override
            public void onSuccess(ConsentStatus consentStatus, boolean isNeedConsent, List<AdProvider> adProviders) {
            }

            @Override
            public void onFail(String errorDescription) {
                // 授权状态更新失败
            }
        });
    }

    /**
     * Builds a default AdParam on first use and returns the same object afterwards, including the
     * one initMediationSDK stores.
     */
    public AdParam getAdParam() {
        if(adParam == null) {
            adParam = new AdParam.Builder().build();
        }
        return adParam;
    }

    private void initAdQualitySDK(Context context, String appId) {
    }

    private Bundle getCacheBundle() {
        synchronized (this) {
            if (mCacheBundle == null) {
                mCacheBundle = new Bundle();
            }
            return mCacheBundle;
        }
    }
}
