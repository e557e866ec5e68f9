/*
 * The sign-in side of the framework. User plugin results and custom function results go to the
 * game's listener. The game builds a token table, posts it to the login server chosen by
 * r_sdkserver_name and parses the answer. Custom data set beforehand fills r_customData when the
 * request lacks it.
 */
package com.peltetra.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Carries user plugin results to the game and talks to the game's login server.
 */
public class UserWrapper {

    private static final String LOG_TAG = "UserWrapper";
    /**
     * Not cleared after use, so every later request without its own r_customData also gets it.
     */
    private static volatile String sCustomData = "";

    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        // The adapter is not used; the result goes out under kind "user".
        PluginWrapper.deliverActionResult("user", code, msg);
    }

    public static void onCustomFunctionResult(InterfaceUser adapter, String key, String value) {
        PluginWrapper.deliverCustomFunctionResult(key, value);
    }

    /** Kept and sent as r_customData with the next access-token request. */
    public static void setCustomData(String customData) {
        sCustomData = customData == null ? "" : customData;
    }

    public static Hashtable<String, String> getAccessTokenInfo(String r_sdkserver_name, String r_token, String r_refresh_token,
                                                               String r_pid, String r_nickname, String r_userType,
                                                               String r_customData, String r_login_time, String r_sign,
                                                               String r_platform_sdk_data, String r_ext1, String r_ext2,
                                                               String r_ext3) {
        // Nulls among the arguments are stored as "", so every key is present.
        Hashtable<String, String> info = new Hashtable<String, String>();
        put(info, "r_sdkserver_name", r_sdkserver_name);
        put(info, "r_token", r_token);
        put(info, "r_refresh_token", r_refresh_token);
        put(info, "r_pid", r_pid);
        put(info, "r_nickname", r_nickname);
        put(info, "r_userType", r_userType);
        put(info, "r_customData", r_customData);
        put(info, "r_login_time", r_login_time);
        put(info, "r_sign", r_sign);
        put(info, "r_platform_sdk_data", r_platform_sdk_data);
        put(info, "r_ext1", r_ext1);
        put(info, "r_ext2", r_ext2);
        put(info, "r_ext3", r_ext3);
        return info;
    }

    static void put(Hashtable<String, String> table, String key, String value) {
        // Hashtable throws on a null value, so null becomes "" here.
        table.put(key, value == null ? "" : value);
    }

    /**
     * POSTs the token info to the login server of the plugin named by r_sdkserver_name; the answer
     * comes on the main thread.
     */
    public static void getAccessToken(Context context, Hashtable<String, String> info, final SdkHttpListener listener) {
        // Working on a copy leaves the caller's table untouched by the custom data fill-in.
        Hashtable<String, String> params = new Hashtable<String, String>(info);
        // isEmpty covers both a missing key and the "" that getAccessTokenInfo stores for null, so
        // either case takes the kept custom data.
        if (TextUtils.isEmpty(params.get("r_customData"))) {
            params.put("r_customData", sCustomData);
        }
        // A name the settings don't know gives the url "", which is still passed to post.
        String url = Wrapper.getSDKParm_r_login_url(params.get("r_sdkserver_name"));
        Log.d(LOG_TAG, "getAccessToken " + url + " " + params);
        PluginWrapper.post(url, params, listener);
    }

    /**
     * {"status":"ok","data":{pid, pid_prefix, user_type, bind_list, token}, "rsdk_ret":{...}} ->
     * the data; null for any other answer.
     */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // A missing pid reads as "" through optString, and the answer is refused. rsdk_ret is
            // not read.
            if (!"ok".equals(json.optString("status")) || data == null || TextUtils.isEmpty(data.optString("pid"))) {
                Log.w(LOG_TAG, "login refused: " + response);
                return null;
            }
            LoginCallbackDataInfo info = new LoginCallbackDataInfo();
            info.pid = data.optString("pid");
            info.pid_prefix = data.optString("pid_prefix");
            info.user_type = data.optString("user_type");
            String bindList = data.optString("bind_list");
            // For example, data {"pid":"42"} gives pid "42", bind_list "[]" and "" for the other
            // fields. A bind_list array comes back as its JSON text.
            info.bind_list = TextUtils.isEmpty(bindList) ? "[]" : bindList;
            info.token = data.optString("token");
            return info;
        } catch (Exception e) {
            // Text that isn't a JSON object ends here, also with null.
            Log.e(LOG_TAG, "bad login answer: " + response, e);
            return null;
        }
    }
}
