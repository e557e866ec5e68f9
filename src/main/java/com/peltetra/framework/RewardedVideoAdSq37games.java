/*
 * Singleton that loads and shows rewarded video ads through IncreaseSDK for the current role.
 * initAd must be called first to store the context, because both other calls cast it to Activity.
 * initIronSourceAd records the role fields, starts ad loading and reports initAd with 0.
 * showRewardedVideo refreshes the role fields and either shows an ad or reports showAd with 2 when
 * none is available. Reports go through UserWrapper under the wrapper's plugin id joined with the
 * action name.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.ads.monetization.IncreaseSDK;

import org.json.JSONObject;


public class RewardedVideoAdSq37games {

	private  Context mContext;
	private String roleName;
	private String serverId;
	private String roleId;
	private String adPosition;
	private String uid;
	private String roleLevel;

	private String mAdAppId;

	private static final String LOG_TAG = "RewardedVideoAd37games";
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile RewardedVideoAdSq37games mInstance;

	public static RewardedVideoAdSq37games getInstance() {
		if (mInstance == null) {
			synchronized (RewardedVideoAdSq37games.class) {
				if (mInstance == null) {
					mInstance = new RewardedVideoAdSq37games();
				}
			}
		}
		return  mInstance;
	}


	public void initAd(Context act){
		mContext = act;
	}


	public void initIronSourceAd(JSONObject jsonParams){
		Log.d(LOG_TAG,  "~ initIronSourceAd invoked！jsonParams is ~"+jsonParams.toString()  );
		roleName = jsonParams.optString("roleName");
		serverId = jsonParams.optString("serverId");
		roleId = jsonParams.optString("roleId");
		adPosition = jsonParams.optString("adPosition");
		uid = jsonParams.optString("uid");
		roleLevel = jsonParams.optString("roleLevel");
		IncreaseSDK.getInstance().loadRewardedAds((Activity)mContext);
		Log.d(LOG_TAG, "~ initIronSourceAd invoked success ~" );
		// The result key is the plugin id with "initAd" appended; it is sent right after loading
		// starts, not when an ad is ready.
		UserWrapper.onCustomFunctionResult(null, getPluginId() + "initAd", "0");
	}

	public void showRewardedVideo(JSONObject jsonParams){

		Log.d(LOG_TAG,  " showRewardedVideo invoked！jsonParams is "+ jsonParams.toString() );

		roleName = jsonParams.optString("roleName");
		serverId = jsonParams.optString("serverId");
		roleId = jsonParams.optString("roleId");
		adPosition = jsonParams.optString("adPosition");
		uid = jsonParams.optString("uid");
		roleLevel = jsonParams.optString("roleLevel");

		if(IncreaseSDK.getInstance().isAdsAvailable()){
			// Only the server, role id, level and position go to the SDK; roleName and uid are
			// stored but not sent here.
			IncreaseSDK.getInstance().showRewardedVideo((Activity)mContext, serverId, roleId, roleLevel, adPosition);
		}else{
			UserWrapper.onCustomFunctionResult(null, getPluginId() + "showAd", "2");
			Log.d(LOG_TAG, " no ads to show " );
		}
	}


	public String getPluginId() {
		return Sq37gamesWrapper.getInstance().getPluginId();
	}


	protected void LogE(String msg, Exception e) {
		if(e==null){
			Log.e(LOG_TAG, msg);
		}else{
			Log.e(LOG_TAG, msg, e);
		}
	}


	protected void LogD(String msg) {
		try {
				Log.d(LOG_TAG, "===> " + msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}
