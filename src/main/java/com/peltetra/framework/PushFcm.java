/*
 * Connects the framework's push interface to Firebase Cloud Messaging. Construction reads
 * fcm_sendid and push_alias from developer info, subscribes to the alias as a topic and requests
 * the current token. When the token arrives, it is stored statically and sent through PushWrapper
 * as a JSON object with the key googlePushToken. startPush resends the stored token, or one
 * fetched from FirebaseInstanceId, or "0" when none is known. mPush and mAct are static, so the
 * most recently built instance is the one reported to PushWrapper.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFcm implements InterfacePush {

    protected static final String TAG = "PushFcm";
    private static boolean isDebug = false;
    /**
     * The constructor casts its Context to Activity, so it must be built with an Activity.
     */
    public static Activity mAct;
    public static InterfacePush mPush;
    /**
     * Filled by the token callback and read by startPush to avoid a second fetch.
     */
    public static String token;
    public static String sendId = "";
    public PushFcm(Context context) {
        Log.d(TAG, "PushFcm() invoked!");
        mAct = (Activity) context;
        mPush = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());

    }

    /**
     * Returns the existing instance, or builds one from the last stored Activity, which runs the
     * whole setup again.
     */
    public static InterfacePush getInstance(){

        return mPush == null ? new PushFcm(mAct) : mPush;
    }

    // 读取Fcm的sendid，订阅主题并获取token
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        sendId = cpInfo.get("fcm_sendid");
        String push_alias = cpInfo.get("push_alias");
        Log.d(TAG, "configDeveloperInfo: sendId:" + sendId);
        FcmService.setPush(this);
        subscribeTopic(push_alias);
        checkFreshToken();
    }

    public void subscribeTopic(String topic) {
        Log.d(TAG, "subscribeTopic: " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    // 获取token 的方法
    private void checkFreshToken() {

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the stored token is left as it was and nothing is reported.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new token
                        token = task.getResult();
                        Log.d(TAG, "checkFreshToken is invoked! Refreshed token:" + token);

                        // Report the token to the framework.
                        sendRegistrationToServer(token);
                    }
                });
    }

    /**
     * Posted to the main thread and reported with action code 1 through the current mPush.
     */
    public static void sendRegistrationToServer(final String googlePushToken) {
        PluginWrapper.postOnMainThread( new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject();
                    info.put("googlePushToken", googlePushToken);
                    PushWrapper.onActionResult(mPush, 1, info.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        } );
    }

    public void unSubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Fixed plugin id reported to the framework.
     */
    @Override
    public String getPluginId() {
        return "700248";
    }

    @Override
    public String getPluginVersion() {
        return "1";
    }

    @Override
    public String getSDKVersion() {
        return "3.0.1";
    }

    @Override
    public void setTags(ArrayList<String> tags) {
        if(!tags.isEmpty() && tags != null){

        }
    }

    @Override
    public void delTags(ArrayList<String> tags) {
        if(!tags.isEmpty() && tags != null){

        }
    }

    @Override
    public void setAlias(String alias) {
        Log.d(TAG, "setAlias( " + alias + " ) invoked!");
    }

    @Override
    public void delAlias(String alias) {
        Log.d(TAG, "delAlias() invoked!");
    }

    @Override
    public void startPush() {
        // Falls back to the older FirebaseInstanceId API when the async fetch has not yet filled
        // token; "0" is sent when no token is known.
        if (token == null)
            token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "startPush() invoked!");
        if (token != null)
            sendRegistrationToServer(token);
        else
            sendRegistrationToServer("0");
    }

    @Override
    public void closePush() {

    }

    @Override
    public void setDebugMode(boolean isDebug) {
        PushFcm.isDebug = isDebug;
    }
}
