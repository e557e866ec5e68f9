/*
 * Front end for rewarded-video ads that loads a mediation adapter by reflection and reports its ad
 * events. initializeSdk must run first: it reads the config through IncreaseParametersImpl,
 * instantiates the provider's adapter and hands it a wrapper listener. Until an adapter exists,
 * the load, show, availability and lifecycle calls do nothing or return false. The wrapper logs
 * selected callbacks through AdsEventHandler and then forwards every callback to the app's
 * listener. realtimeUserBundle is shared state: it is rebuilt from UserInformation on each init
 * and load, extended by the show methods, and merged into the play, reward and close events.
 */
package com.lanrato.riversdk.ads.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.ads.monetization.Listener.RewardedVideoListener;
import com.lanrato.riversdk.ads.monetization.adapter.IncreaseAdapter;
import com.lanrato.riversdk.ads.monetization.adapter.IncreaseAdapterParameters;
import com.lanrato.riversdk.ads.monetization.utils.ReflectUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;

public class IncreaseSDK {

    public static final String TAG = "IncreaseSDK";

    /**
     * Package prefix for adapter classes. For example, provider "Foo" resolves to
     * com.lanrato.riversdk.ads.monetization.adapter.FooAdapter.
     */
    public static final String KEY_PACKAGE_PREFIX = "com.lanrato.riversdk.ads.monetization.adapter.";

    /**
     * Holds the application context rather than the Activity; it is set only by initializeSdk.
     */
    private Context context;
    private Bundle realtimeUserBundle;
    private IncreaseAdapter monetizationAdapter = null;
    private IncreaseAdapterParameters adapterParameters = null;
    private RewardedVideoListener mRewardedVideoListener;

    /**
     * LazyHolder is initialized on the first call, so the single instance is created on demand,
     * and class initialization runs once even with concurrent callers.
     */
    public static final IncreaseSDK getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void initializeSdk(Activity activity, RewardedVideoListener rewardedVideoListener) {
        LogHelper.i(TAG, "Increase SDK initializing...");

        context = activity.getApplicationContext();
        mRewardedVideoListener = rewardedVideoListener;
        RewardedVideoListener wrapperRewardedVideoListener = getWrapperRewardedVideoListener();

        // Re-reads increase.json on every call, replacing any earlier parameters.
        adapterParameters = IncreaseParametersImpl.build(context);

        // The adapter class is resolved by name from the configured provider
        // The cast throws if the resolved class is not an IncreaseAdapter, and a null result
        // leaves the SDK inactive. A null provider produces the class name ending in nullAdapter.
        monetizationAdapter = (IncreaseAdapter) ReflectUtil.getObject(KEY_PACKAGE_PREFIX + adapterParameters.getProviderName() + "Adapter");
        if (monetizationAdapter != null) {
            // User id and DMA status are pushed before initMediationSDK so that the adapter has
            // them during its own initialization.
            fillIncreaseUserInfo(monetizationAdapter);
            monetizationAdapter.initMediationSDK(activity, adapterParameters, wrapperRewardedVideoListener);
        }
    }

    public void loadRewardedAds(Activity activity) {
        LogHelper.i(TAG, "Increase SDK preparing to load rewarded ads...");
        if (monetizationAdapter != null) {
            // Refreshing user info here also resets realtimeUserBundle to just loginAccount and
            // userId. This discards any role keys added by an earlier show.
            fillIncreaseUserInfo(monetizationAdapter);
            monetizationAdapter.loadMediationRewardVideo(activity, adapterParameters);
        }
    }

    @Deprecated
    public void showRewardedVideo(Activity activity, Bundle gameRoleBundle, String videoUse) {
        LogHelper.i(TAG, "Increase SDK preparing to show rewarded ads...");
        // Unlike the newer overload, this one makes the caller's Bundle the new
        // realtimeUserBundle. The caller's object therefore receives the added keys and is merged
        // into later events. A null bundle makes the call do nothing.
        if (gameRoleBundle != null && adapterParameters != null && monetizationAdapter != null) {
            String userId = UserInformation.getInstance().getUserId();
            gameRoleBundle.putString("loginAccount", UserInformation.getInstance().getLoginAccount());
            gameRoleBundle.putString("userId", userId);
            gameRoleBundle.putString("position", videoUse);
            realtimeUserBundle = gameRoleBundle;
            monetizationAdapter.showRewardVideo(activity);
        }
    }

    public void showRewardedVideo(Activity activity, String serverId, String roleId, String roleLevel, String videoUse) {
        LogHelper.i(TAG, "Increase SDK preparing to show rewarded ads...");
        if (adapterParameters != null && monetizationAdapter != null) {
            // Keys are added to the bundle built by the last init or load, or to the caller's
            // bundle from the deprecated overload, so the play, reward and close events that
            // follow carry them.
            if (realtimeUserBundle != null) {
                realtimeUserBundle.putString("serverId", serverId);
                realtimeUserBundle.putString("roleId", roleId);
                realtimeUserBundle.putString("roleLevel", roleLevel);
                realtimeUserBundle.putString("position", videoUse);
            }
            monetizationAdapter.showRewardVideo(activity);
        }
    }

    public boolean isAdsAvailable() {
        LogHelper.i(TAG, "Increase SDK isAdsAvailable:");
        if (monetizationAdapter != null) {
            return monetizationAdapter.isRewardVideoAvailable();
        }
        return false;
    }

    public void onPause(Activity activity) {
        LogHelper.i(TAG, "Increase SDK onPause");
        if (monetizationAdapter != null) {
            monetizationAdapter.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        LogHelper.i(TAG, "Increase SDK onResume");
        if (monetizationAdapter != null) {
            monetizationAdapter.onResume(activity);
        }
    }

    private void fillIncreaseUserInfo(IncreaseAdapter monetizationAdapter) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        String dmaStatus = UserInformation.getInstance().getDMAStatus();
        monetizationAdapter.setGameUserId(userId);
        monetizationAdapter.setDMAStatus(dmaStatus);
        // A fresh Bundle replaces the old one on each call, so role keys from a previous show do
        // not carry over into the next ad's events.
        Bundle bundle = new Bundle();
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        realtimeUserBundle = bundle;
    }

    private RewardedVideoListener getWrapperRewardedVideoListener() {
        // Load success and failure are tracked with only the adapter's bundle, while play, reward
        // and close also merge realtimeUserBundle into it. Because putAll changes the adapter's
        // Bundle, the app listener receives those merged keys too. Show-failed and click callbacks
        // are only forwarded.
        return new RewardedVideoListener() {
            @Override
            public void onAdAvailable(Bundle bundle) {
                AdsEventHandler.trackMonetizationEvent(AdsEventHandler.VIDEO_LOADED, bundle);
                // The app listener may be null; the event is still tracked.
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onAdAvailable(bundle);
                }
            }

            @Override
            public void onAdUnavailable() {
                AdsEventHandler.trackMonetizationEvent(AdsEventHandler.VIDEO_LOAD_FAILED, null);
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onAdUnavailable();
                }
            }

            @Override
            public void onAdOpened(Bundle bundle) {
                // For example, after showRewardedVideo(activity, "s1", "r9", "12", "shop"), the
                // play event map holds serverId s1, roleId r9, roleLevel 12 and position shop,
                // alongside loginAccount, userId and the adapter's own keys.
                AdsEventHandler.trackMonetizationEvent(AdsEventHandler.VIDEO_PLAY, realtimeUserBundle, bundle);
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onAdOpened(bundle);
                }
            }

            @Override
            public void onAdShowFailed(Bundle bundle) {
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onAdShowFailed(bundle);
                }
            }

            @Override
            public void onAdClicked(Bundle bundle) {
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onAdClicked(bundle);
                }
            }

            @Override
            public void onAdRewarded(Bundle bundle) {
                AdsEventHandler.trackMonetizationEvent(AdsEventHandler.VIDEO_REWARD, realtimeUserBundle, bundle);
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onAdRewarded(bundle);
                }
            }

            @Override
            public void onAdClosed(Bundle bundle) {
                AdsEventHandler.trackMonetizationEvent(AdsEventHandler.VIDEO_END, realtimeUserBundle, bundle);
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onAdClosed(bundle);
                }
            }
        };
    }

    private static class LazyHolder {
        private static final IncreaseSDK INSTANCE = new IncreaseSDK();
    }
}
