/*
 * Defines what every ad network adapter provides: init with a listener, load, an availability
 * check, show, lifecycle hooks, a user id and privacy settings. It also stores the game's user id
 * and DMA status strings for subclasses to read, so setDMAStatus has to come before a subclass
 * applies its privacy settings for the value to count.
 */
package com.lanrato.riversdk.ads.monetization.adapter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.ads.monetization.Listener.RewardedVideoListener;

public abstract class IncreaseAdapter{
    public abstract void initMediationSDK(Activity activity, IncreaseAdapterParameters mediationAdParameter, RewardedVideoListener listener);
    public abstract void loadMediationRewardVideo(Activity activity, IncreaseAdapterParameters mediationAdParameter);
    public abstract boolean isRewardVideoAvailable();
    public abstract void showRewardVideo(Activity activity);
    public abstract void onResume(Activity activity);
    public abstract void onPause(Activity activity);
    public abstract void setUserID(String userId);
    abstract void setPrivacySettings(Context context);

    private String userId = null;

    /**
     * Adapters act on "0" and "1"; null means nothing is applied.
     */
    private String dmaStatus = null;

    //游戏上报的USER_ID
    public void setGameUserId(String id) {
        userId = id;
    }

    public String getGameUserId(){
        return userId;
    }

    public void setDMAStatus(String status) {
        dmaStatus = status;
    }

    public String getDMAStatus() {
        return dmaStatus;
    }
}
