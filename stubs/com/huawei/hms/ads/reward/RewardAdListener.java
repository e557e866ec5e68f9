// Stand-in for Huawei's rewarded ad callbacks, called by the RewardAd stand-in on the main looper.
package com.huawei.hms.ads.reward;

public interface RewardAdListener {
    void onRewarded(Reward reward);
    void onRewardAdClosed();
    void onRewardAdFailedToLoad(int errorCode);
    void onRewardAdLeftApp();
    void onRewardAdLoaded();
    void onRewardAdOpened();
    void onRewardAdCompleted();
    void onRewardAdStarted();
}
