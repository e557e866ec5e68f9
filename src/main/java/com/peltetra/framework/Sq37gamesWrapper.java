/*
 * Bridges a game plugin layer to RiverSDKApi. initSDK wires up the adapters, lifecycle forwarding
 * and SDK callbacks. userLogin runs an auto-login whose result flows through login into
 * getAccessToken, which trades the collected r_ fields for a server login record and then loads
 * product id mappings for purchases. One instance from getInstance holds the shared state: the
 * context, which must be an Activity, the adapters, the r_ fields that login fills and
 * getAccessToken reads, and the user id, prefix and type set after a token exchange succeeds.
 * userLogin and the lifecycle forwarders use mContext, which only initSDK assigns; when the static
 * gameName equals the warcells literal, account switches re-enter login and bind results are sent
 * as JSON bind lists.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.ads.monetization.IncreaseSDK;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.peltetra.Util.SdkHttpListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sq37gamesWrapper {

    private static final String LOG_TAG = "Sq37gamesWrapper";
    /**
     * Written once under the class lock in getInstance; volatile so a thread that sees it non-null
     * also sees a fully built instance.
     */
    private static volatile Sq37gamesWrapper mInstance;
    /**
     * Set true as soon as initSDK passes its guard, before the asynchronous SDK init reports back,
     * and reset to false only by the init failure callback, so a later initSDK call can retry.
     */
    private boolean isInited;
    /**
     * True only after getAccessToken gets a parsed login record from the server; each token
     * failure path sets it back to false.
     */
    private boolean isLogined;
    private final String SDK_VERSION = "1.0";
    private final String PLUGIN_VERSION = "1.0_1.0";
    private Context mContext;
    private InterfaceIAP mIAPAdapter;
    private InterfaceUser mUserAdapter;
    /**
     * Stored by userLogin and reused by the account-switch callback, which runs a re-login through
     * login with this listener rather than the one passed to initSDK.
     */
    private ILoginCallback loginListener;
    private boolean mDebug;
    /**
     * The pid from the last successful token exchange; empty until then, so getUserID and
     * getUserIDWithPrefix return empty strings before login.
     */
    private String sUid = "";
    private String userIDPrefix = "";
    private String mClassName;
    private String mPluginId;
    private String userType = "";
    /**
     * Set from the plugin name in initSDK and sent first among the token request fields.
     */
    private String r_sdkserver_name = "";
    private String r_token = "";
    private String r_refresh_token = "";
    /**
     * login fills r_pid, r_login_time, r_sign and r_sid from the SDK result, and getAccessToken
     * reads every r_ field when it builds its request.
     */
    private String r_pid = "";
    private String r_nickname = "";
    private String r_userType = "1";
    private String r_customData = "";
    private String r_login_time = "";
    private String r_sign = "";
    private String r_platform_sdk_data = "";
    private String r_ext1 = "";
    private String r_ext2 = "";
    private String r_ext3 = "";
    /**
     * Static, so it outlives any one instance; compared with strWarcells to pick the
     * warcells-specific switch, bind and login paths. If cpInfo has no gameName it keeps its
     * previous value, empty on first use, which selects the default paths.
     */
    private static String gameName = "";
    private String strWarcells = "warcells";
    /**
     * The value a bind flag such as is_gp_bind must equal to count as bound.
     */
    private String strBind = "1";
    private String r_sid = "";
    /**
     * JSON array text for the current platform, taken from server_ext_param on the last successful
     * login and handed to both product requests.
     */
    public static String sq37games_product_infoStr;
    private SharedPreferences mCustomAnalysis;
    private boolean mFirstTime;
    /**
     * Key into server_ext_param that selects this platform's product list; read from developer
     * info in configDeveloperInfo.
     */
    private String sq37games_r_sdk_platform;
    private String mPluginName;
    /**
     * Request code for the share chooser; its result comes back through onActivityResult, which
     * forwards it to RiverSDKApi.
     */
    private static final int systemIntentCode = 0x0f;

    /**
     * Public, so instances can also be built outside getInstance; those share only the static
     * fields with the singleton.
     */
    public Sq37gamesWrapper() {

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static Sq37gamesWrapper getInstance() {
        if (mInstance == null) {
            synchronized (Sq37gamesWrapper.class) {
                if (mInstance == null) {
                    mInstance = new Sq37gamesWrapper();
                }
            }
        }

        return Sq37gamesWrapper.mInstance;
    }

    /**
     * Adapters are assigned before the init guard, so a second call that carries the other adapter
     * still registers it while skipping re-initialization. An adapter that implements both
     * interfaces is stored only as InterfaceUser. context must be an Activity, since every SDK
     * call casts it.
     */
    public boolean initSDK(Context context, String className, Hashtable<String, String> cpInfo, Object adapter, final ILoginCallback listener) {
        if (adapter instanceof InterfaceUser) {
            this.mUserAdapter = (InterfaceUser) adapter;
        } else if (adapter instanceof InterfaceIAP) {
            this.mIAPAdapter = (InterfaceIAP) adapter;
        }

        if (isInited) {
            return isInited;
        } else {
            // Set before the asynchronous init so repeated calls return early; the failure
            // callback clears it again.
            isInited = true;
        }
        mContext = context;
        mClassName = className;

        // Plugin id and name are looked up from className; the name also becomes r_sdkserver_name
        // for the token request.
        mPluginId = PluginWrapper.getSuportPluginId(mClassName);
        mPluginName = PluginWrapper.getSuportPluginname(mClassName);
        r_sdkserver_name = mPluginName;
        // Registered before the SDK finishes init, so lifecycle events can already be forwarded to
        // RiverSDKApi while init is pending.
        setActivityCallback();
        // cpInfo must be non-null; a missing gameName leaves the previous static value in place.
        if (cpInfo.get("gameName") != null) {
            gameName = cpInfo.get("gameName");
            LogD("gameName:" + gameName);
        }
        configDeveloperInfo(Wrapper.getDeveloperInfo());
        // SDK init runs on the main thread, and its outcome reaches listener through onSuccessed
        // or onFailed in the callback below rather than through this method's return value.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogD("Init ");
                RiverSDKApi.getInstance().sqSDKInit((Activity) mContext, new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> map) {
                        // Status 1 is success. Any other status reports code 1 to listener and
                        // clears isInited.
                        if (statusCode == 1) {
                            LogD("sqSDKInit success ========" + map.get("packageName") + "  :" + map.get("gid") + "  :" + map.get("pid") + " :" + map.get("ptCode") + " :" + map.get("device"));
                            listener.onSuccessed(0, "init success");
                            isInited = true;
                            // Each isFirstTime key flips to false on its first read, so each of
                            // these two events is sent once per app data: the first launch sends
                            // both, and later launches send neither.
                            if (isFirstTime("firstLogin")) {
                                LogD("firstLogin before - launchgame_new_firsttime");
                                RiverSDKApi.getInstance().sqSDKTrackGameEvent("custom_loss", "launchgame_new_firsttime", "1");
                                LogD("firstLogin Success - launchgame_new_firsttime");
                            }
                            if (isFirstTime("firstInit")) {
                                LogD("firstInit before - loading_schedule");
                                RiverSDKApi.getInstance().sqSDKTrackGameEvent("custom_loss", "loading_schedule", "1");
                                LogD("firstInit Success - loading_schedule");
                            }
                            // For warcells the switch result, success or failure, is run back
                            // through login with the listener from the last userLogin, so the game
                            // sees a fresh login; other games get UserWrapper status 15 on success
                            // or 16 on failure.
                            RiverSDKApi.getInstance().sqSDKSetSwitchAccountCallback(new SDKCallback() {
                                @Override
                                public void onResult(int statusCode, Map<String, String> params) {
                                    if (1 == statusCode) {
                                        LogD("account switch success ,success params is " + params);
                                    } else {
                                        String errMsg = params.get("msg");
                                        LogD("account switch failed, errMsg is " + errMsg);
                                    }
                                    if (gameName.equals(strWarcells)) {
                                        LogD("account switch (warcells), 再次调用sdkcmd_login ,statusCode is" + statusCode);

                                        login(statusCode, params, loginListener);
                                    } else {
                                        if (1 == statusCode) {
                                            UserWrapper.onActionResult(mUserAdapter, 15, "account switch success");
                                        } else {
                                            UserWrapper.onActionResult(mUserAdapter, 16, "account switch fail");
                                        }
                                    }

                                }
                            });

                            // Only warcells reacts. When either bind flag equals strBind, a
                            // single-entry bind list goes to UserWrapper with code "0", and the gp
                            // entry wins when both are set. bind_list is a string inside info,
                            // which is itself a string inside the outer object, so the receiver
                            // must parse three levels.
                            RiverSDKApi.getInstance().sqSDKSetAccountBindCallback(new SDKCallback() {
                                @Override
                                public void onResult(int statusCode, Map<String, String> params) {
                                    LogD("sqBindCallback params:" + params);
                                    String gpBind = params.get("is_gp_bind");
                                    String fbBind = params.get("is_fb_bind");
                                    String tpName = "";
                                    String code = "";
                                    String displayName = "";

                                    if (gameName.equals(strWarcells)) {
                                        if (strBind.equals(gpBind) || strBind.equals(fbBind)) {
                                            if (strBind.equals(gpBind)) {
                                                displayName = params.get("gp_name");
                                                tpName = "googlegame";
                                            } else if (strBind.equals(fbBind)) {
                                                displayName = params.get("fb_name");
                                                tpName = "facebook";
                                            }
                                            code = "0";

                                            try {
                                                JSONObject mJSONObjectBind = new JSONObject();
                                                mJSONObjectBind.put("tp_name", tpName);
                                                mJSONObjectBind.put("display_name", displayName);
                                                JSONArray mJSONArrayBind = new JSONArray();
                                                mJSONArrayBind.put(mJSONObjectBind);
                                                JSONObject mJSONObjectCallback = new JSONObject();
                                                mJSONObjectCallback.put("bind_list", mJSONArrayBind.toString());
                                                JSONObject mJSONObjectBindCallback = new JSONObject();
                                                mJSONObjectBindCallback.put("code", code);
                                                mJSONObjectBindCallback.put("info", mJSONObjectCallback.toString());

                                                // warcells 绑定回调
                                                UserWrapper.onActionResult(mUserAdapter, 1011, mJSONObjectBindCallback.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });

                            // RiverSDKApi.onCreate is forwarded here, after init succeeds, because
                            // the onCreate lifecycle hook below is empty.
                            RiverSDKApi.getInstance().onCreate((Activity) mContext);
                            RiverSDKApi.getInstance().sqSDKTrackGameEvent("custom_app_start", "", "");
                        } else {
                            LogD("sqSDKInit failed ");
                            listener.onFailed(1, "init failed");
                            isInited = false;
                        }
                    }
                });
            }
        });
        return isInited;
    }

    /**
     * paramInitCfg must be non-null; if the key is missing the platform stays null, and no product
     * list can be selected in getAccessToken.
     */
    public void configDeveloperInfo(Hashtable<String, String> paramInitCfg) {
        sq37games_r_sdk_platform = paramInitCfg.get("sq37games_r_sdk_platform");
        LogD("sq37games_r_sdk_platform ---> " + sq37games_r_sdk_platform);
    }

    /**
     * Stores listener for later re-logins, then asks RiverSDKApi for an auto-login on the main
     * thread; its callback continues in login.
     */
    public void userLogin(final ILoginCallback listener) {
        loginListener = listener;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogD("userLogin ");
                RiverSDKApi.getInstance().sqSDKAutoLogin((Activity) mContext, new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> map) {
                        login(statusCode, map, loginListener);
                    }
                });
            }
        });
    }

    /**
     * On status 1 it copies the SDK's user id, timestamp, SID and URL-encoded sign into the r_
     * fields, sets UserWrapper custom data to a bind list, then calls getAccessToken. Any other
     * status reports code 5 with the SDK's msg.
     */
    public void login(int statusCode, Map<String, String> map, final ILoginCallback listener) {
        if (1 == statusCode) {
            LogD("login params: " + map.toString());
            try {
                final String sUserType = map.get("userType");
                UserType.toUserType(sUserType);
                String userId = map.get("userId");
                String sign = map.get("sign");
                String timeStamp = map.get("timeStamp");
                String dev = map.get("device");
                String gameCode = map.get("gameCode");
                String channelid = map.get("channelId");
                String gpBind = map.get("is_gp_bind");
                String fbBind = map.get("is_fb_bind");
                String sid = map.get("SID");

                LogD("userType:    \nuserId:" + userId + "    \nsign:" + sign + "    \ntimeStamp:" + timeStamp + "    \ndev:" + dev + "  "
                        + "  \ngameCode:" + gameCode + "    \nchannelId:" + channelid
                        + "    \nis_gp_bind:" + gpBind + "    \nis_fb_bind:" + fbBind + "    \nSID:" + sid);

                // Assigned before the encode, so a null sign, which makes URLEncoder.encode throw
                // a NullPointerException caught below, still leaves pid, time and SID updated
                // while r_sign keeps its previous value.
                r_pid = userId;
                r_login_time = timeStamp;
                r_sid = sid;
                r_sign = URLEncoder.encode(sign, "utf-8");

                // Unlike the bind callback, both flags can add an entry here: with is_gp_bind and
                // is_fb_bind both "1" the array holds two objects, gp first; with neither it is
                // "[]".
                if (gameName.equals(strWarcells)) {
                    LogD("warcells binding ");

                    String googleBindName = "";
                    String facebookBindName = "";
                    JSONObject bindGoogleObj = new JSONObject();
                    JSONObject bindFacebookObj = new JSONObject();
                    JSONArray bindArray = new JSONArray();

                    if (strBind.equals(gpBind)) {
                        googleBindName = map.get("gp_name");
                        try {
                            bindGoogleObj.put("tp_name", "googlegame");
                            bindGoogleObj.put("display_name", googleBindName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bindArray.put(bindGoogleObj);
                    }
                    if (strBind.equals(fbBind)) {
                        facebookBindName = map.get("fb_name");
                        try {
                            bindFacebookObj.put("tp_name", "facebook");
                            bindFacebookObj.put("display_name", facebookBindName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bindArray.put(bindFacebookObj);
                    }

                    UserWrapper.setCustomData(bindArray.toString());
                    LogD("bind_list:" + bindArray.toString());
                } else {
                    // Games other than warcells always send an empty bind list.
                    UserWrapper.setCustomData("[]");
                }

            } catch (UnsupportedEncodingException e) {
                // Each of these exceptions is only logged, and getAccessToken still runs below
                // with whatever r_ fields were set before the throw.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getAccessToken(listener);
        } else {
            //登陆失败/取消时调用
            listener.onFailed(5, map.get("msg"));
        }
    }

    /**
     * Builds the token request from every r_ field through UserWrapper.getAccessTokenInfo and
     * posts it; the response decides isLogined and the user id, prefix and type read by the
     * getters.
     */
    public void getAccessToken(final ILoginCallback listener) {
        Hashtable<String, String> accessTokenParams = UserWrapper.getAccessTokenInfo(r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname, r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3);
        LogD("getAccessTokenParams:" + accessTokenParams.toString());
        UserWrapper.getAccessToken(mContext, accessTokenParams, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                // A null result means the response was not accepted as a login record, and the
                // login fails with code 5.
                LoginCallbackDataInfo loginCallbackDataInfo = UserWrapper.handlerLoginDataFromServer(response);
                if (loginCallbackDataInfo != null) {
                    isLogined = true;
                    userIDPrefix = loginCallbackDataInfo.pid_prefix;
                    userType = loginCallbackDataInfo.user_type;
                    sUid = loginCallbackDataInfo.pid;
                    try {
                        // bind_list arrives as a JSON string inside the record; it is parsed and
                        // put back as a real array, and the SDK SID is added, before success code
                        // 2 goes to listener.
                        JSONObject jsonObject = new JSONObject(loginCallbackDataInfo.toString());
                        JSONArray jsonArray = new JSONArray(jsonObject.optString("bind_list"));
                        jsonObject.remove("bind_list");
                        jsonObject.put("bind_list", jsonArray);
                        jsonObject.put("sid", r_sid);
                        LogD(jsonObject.toString());
                        listener.onSuccessed(2, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //获取 server_ext_param
                    try {
                        // server_ext_param is a JSON object keyed by platform name. The entry for
                        // sq37games_r_sdk_platform is an array of objects, each with cp_product_id
                        // and platform_product_id; for example
                        // [{"cp_product_id":"a","platform_product_id":"b"}] yields one
                        // ProductIdModel mapping a to b.
                        JSONObject serExtParmObj = new JSONObject(response);
                        JSONObject rsdkRet = serExtParmObj.optJSONObject("rsdk_ret");
                        String server_ext_param = rsdkRet.optString("server_ext_param");
                        LogD(" server_ext_param---> " + server_ext_param);
                        // The SKU cache is cleared on every accepted login, even when
                        // server_ext_param is empty, so SKU data from a previous account is not
                        // kept.
                        IAPOnlineSq37games.skuDetailRecordMap.clear();
                        LogD("登录后 skuDetailRecordMap---> " + IAPOnlineSq37games.skuDetailRecordMap);
                        if (!TextUtils.isEmpty(server_ext_param)) {
                            JSONObject productInfo = new JSONObject(server_ext_param);
                            Object infoObj = productInfo.get(sq37games_r_sdk_platform);
                            sq37games_product_infoStr = infoObj.toString();

                            // 为产品 id 分配空间
                            if (IAPOnlineSq37games.productIdList == null) {
                                IAPOnlineSq37games.productIdList = new ArrayList<>();
                            }
                            // Cleared before refilling so repeated logins do not pile up duplicate
                            // mappings.
                            IAPOnlineSq37games.productIdList.clear();
                            JSONArray productInfoJson = new JSONArray(sq37games_product_infoStr);
                            for (int i = 0; i < productInfoJson.length(); i++) {
                                // Per-entry try: an entry missing either id is skipped and the
                                // rest are still added.
                                try {
                                    JSONObject jsonObj = new JSONObject(productInfoJson.get(i).toString());
                                    ProductIdModel productIdModel = new ProductIdModel();
                                    productIdModel.setCp_product_id(jsonObj.get("cp_product_id").toString());
                                    productIdModel.setPlatform_product_id(jsonObj.get("platform_product_id").toString());
                                    IAPOnlineSq37games.productIdList.add(productIdModel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 请求可购买系列产品
                            IAPOnlineSq37games.reqProducts(sq37games_product_infoStr);
                            // Subscriptions are queried with the same raw array text as the
                            // product request just above, not with the parsed productIdList.
                            IAPOnlineSq37games.reqProductSubs(sq37games_product_infoStr);
                        } else {
                            LogD("login AccessToken server_ext_param == null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogD("analyze server_ext_param error");
                    }

                } else {
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                // Transport errors also fail with code 5, told apart from a rejected response only
                // by the message.
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }
        });
    }

    public String getPluginId() {
        return mPluginId;
    }

    public String getUserID() {
        return sUid;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Plain concatenation, e.g. prefix "ab_" and id "123" give "ab_123"; before login both parts
     * are empty, giving "".
     */
    public String getUserIDWithPrefix() {
        LogD("getUserIDWithPrefix() invoked! return: " + this.getUserIDPrefix() + this.getUserID());
        return this.getUserIDPrefix() + this.getUserID();
    }

    public String getUserIDPrefix() {
        LogD("getUserIDPrefix() invoked! return: " + this.userIDPrefix);
        return this.userIDPrefix;
    }

    public String getLoginUserType() {
        LogD("getLoginUserType() invoked! return: " + this.userType);
        return this.userType;

    }

    /**
     * Each forwarding hook passes mContext as the Activity, and onPause and onResume also notify
     * IncreaseSDK. The empty hooks forward nothing; onCreate is sent after init instead.
     */
    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            @Override
            public void onStart() {
                LogD("onStart");
                RiverSDKApi.getInstance().onStart((Activity) mContext);
            }

            @Override
            public void onStop() {
                LogD("onStop");
                RiverSDKApi.getInstance().onStop((Activity) mContext);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                LogD("onActivityResult ");
                RiverSDKApi.getInstance().onActivityResult((Activity) mContext, requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onCreate(Bundle savedInstanceState) {

            }

            @Override
            public void onDestroy() {
                LogD("onDestroy ");
                RiverSDKApi.getInstance().onDestroy((Activity) mContext);
            }

            @Override
            public void onNewIntent(Intent intent) {
                LogD("onNewIntent ");
                RiverSDKApi.getInstance().onNewIntent((Activity) mContext, intent);
            }

            @Override
            public void onRestart() {
                LogD("onRestart ");
                RiverSDKApi.getInstance().onRestart((Activity) mContext);
            }

            @Override
            public void onPause() {
                LogD("onPause ");
                RiverSDKApi.getInstance().onPause((Activity) mContext);
                IncreaseSDK.getInstance().onPause((Activity) mContext);
            }

            @Override
            public void onResume() {
                LogD("onResume ");
                RiverSDKApi.getInstance().onResume((Activity) mContext);
                IncreaseSDK.getInstance().onResume((Activity) mContext);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                LogD("onWindowFocusChanged");
            }
        });
    }

    /**
     * Static and independent of the singleton state; opens the system chooser for a plain-text
     * send.
     */
    public static void shareToSystem(String content, Activity targetActivity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent = Intent.createChooser(shareIntent, "Invite with");
        targetActivity.startActivityForResult(shareIntent, systemIntentCode);

    }

    /**
     * Below API 23 it relies on the active NetworkInfo's availability. From 23 on, the active
     * network must report a Wi-Fi, cellular or Ethernet transport, so a network that reports only
     * TRANSPORT_BLUETOOTH, for example, counts as unreachable.
     */
    public boolean networkReachable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null) {
                return false;
            } else {
                return netInfo.isAvailable();
            }
        } else {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities == null) {
                return false;
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true;
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return true;
            }
            return false;
        }
    }

    /*********************************** 打印日志方法 ********************************/
    /**
     * The error output
     *
     * @param msg The format output message
     * @param e   The exception
     */
    protected void LogE(String msg, Exception e) {
        // Picks the overload so that a null exception logs the message alone.
        if (e == null) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }

    /**
     * The debug output
     *
     * @param msg The format output message
     */
    protected void LogD(String msg) {
        // Prefixes "===> " to mark debug lines; if logging throws, the message is rerouted to LogE
        // together with the exception.
        try {
            Log.d(LOG_TAG, "===> " + msg);
        } catch (Exception e) {
            LogE(msg, e);

        }
    }

    // 打开浏览器方法
    public void openBrowser(Activity context, String url) {
        LogD("openBrowser url = " + url);

        // A null or empty url, or a null activity, does nothing; if no app handles the VIEW
        // intent, startActivity throws ActivityNotFoundException to the caller.
        if (url != null && !url.isEmpty() && context != null) {
            // 打开链接
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only on the first call per name for this app's data: the default true is read,
     * then false is stored with apply, so the next call reads false. isFirstTime("firstInit") is
     * true on the first launch and false on every later one until app data is cleared. Returns
     * false when there is no context, i.e. before initSDK.
     */
    private boolean isFirstTime(String name) {
        if (mContext == null) {
            return false;
        }
        mCustomAnalysis = mContext.getSharedPreferences("customAnalysis", Context.MODE_PRIVATE);

        if ((mFirstTime = mCustomAnalysis.getBoolean(name, true))) {
            SharedPreferences.Editor editor = mCustomAnalysis.edit();
            editor.putBoolean(name, false);
            editor.apply();
            return mFirstTime;
        } else {
            return false;
        }
    }

    /**
     * Both version getters return fixed strings from this class, not values read from the SDK.
     */
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }
}
