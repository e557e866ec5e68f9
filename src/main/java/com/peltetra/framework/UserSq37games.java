/*
 * Bridges the game's user-plugin interface to RiverSDKApi for login, account and view features, to
 * IncreaseSDK and IronSource for rewarded ads, to Google UMP for ad consent and to Firebase for
 * the push token. Constructing an instance stores it in the static mAdapter and posts SDK
 * initialisation to the main thread; ads are initialised there only when initSDK succeeds. Results
 * return to the game three ways: numeric codes through actionResult or UserWrapper.onActionResult,
 * ad events through UserWrapper.onCustomFunctionResult, and JSON or strings through
 * RSDKUser.onCustomFunctionCallBack, keyed by plugin id plus a function name. Most SDK calls cast
 * mContext to Activity, so the instance must be built with an Activity. Consent state lives in
 * static fields shared by presentForm, isSupportGDPR and presentAdForm.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.ads.monetization.IncreaseSDK;
import com.lanrato.riversdk.ads.monetization.Listener.RewardedVideoListener;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.peltetra.framework.java.RSDKUser;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each new instance replaces the static mAdapter, so every later callback is attributed to the
 * most recently constructed adapter.
 */
public class UserSq37games implements InterfaceUser {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String LOG_TAG = "UserSq37games";

    // ===========================================================
    // Fields
    // ===========================================================
    public static InterfaceUser mAdapter = null;
    /**
     * Kept as a plain Context but cast to Activity for nearly every SDK call and startActivity, so
     * a non-Activity context makes those calls throw ClassCastException.
     */
    private Context mContext = null;
    private String uid = "";
    private String serverid = "";
    private String roleId = "";
    private String adPosition = "";
    private String adSource = "";

    /**
     * Static, so one loaded form is shared by every instance; it is assigned only when
     * presentAdForm's load succeeds and is replaced on each later successful load.
     */
    private static ConsentForm mConsentForm;

    /**
     * Static and lazily created: presentForm reassigns it on every call, while isSupportGDPR and
     * presentAdForm fetch it only when it is still null.
     */
    private static ConsentInformation mConsentInformation = null;

    // ===========================================================
    // Constructors
    // ===========================================================
    public UserSq37games(Context context) {
        this.mContext = context;
        // Set before configDeveloperInfo runs because the posted runnable hands mAdapter to
        // initSDK, and actionResult reports through it.
        mAdapter = this;
        // configDeveloperInfo calls toString on this table at once, so a null result from
        // getDeveloperInfo throws here rather than on the main thread.
        configDeveloperInfo(Wrapper.getDeveloperInfo());
        // Runs synchronously and does not depend on whether initSDK later succeeds, unlike the
        // IncreaseSDK setup inside configDeveloperInfo.
        RewardedVideoAdSq37games.getInstance().initAd(context);
    }

    /**
     * UMP
     * 获得用户的广告偏好
     */
    public void presentForm() {
        // Requests fresh consent information on every call and is not posted to the main thread;
        // the SDK calls back asynchronously, and no result is ever reported to the game.
        LogD("~ UMP presentForm ~");
        //新建一个同意表单请求对象
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build();
        // Overwrites the shared static, so isSupportGDPR and presentAdForm afterwards read the
        // status produced by this request.
        mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
        //获得最新的同意信息（建议每次app启动的时候调用）
        mConsentInformation.requestConsentInfoUpdate((Activity) mContext, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    // A form is loaded only when UMP reports one as available;
                    // loadAndShowConsentFormIfRequired then displays it only if the current
                    // consent status requires it.
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        //是否有可用的表单，与后台配置有关
                        if (mConsentInformation.isConsentFormAvailable()) {
                            LogD(" ~ 表单可用加载并展示 ~ ");
                            //根据返回码，加载并显示同意表单（如果需要）
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) mContext,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // A dismissal may carry an error; it is logged, and
                                            // the following canRequestAds value is logged either
                                            // way.
                                            if (formError != null) {
                                                Log.w(LOG_TAG, "loadAndShowError" + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                            }
                                            Log.e(LOG_TAG, "征得同意" + mConsentInformation.canRequestAds());
                                        }
                                    });
                        }
                    }
                }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    // A failed update is only logged, so the stored status stays at whatever UMP
                    // held before.
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        //处理报错信息
                        if (formError != null) {
                            Log.w(LOG_TAG, "presentForm requestConsentInfoUpdate--->"
                                    + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        }
                    }
                });
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    /**
     * @return 插件Id
     */
    @Override
    public String getPluginId() {
        // Delegates to the Sq37gamesWrapper singleton; this id is also the prefix of every
        // custom-callback key built in this class.
        LogD("getPluginId() invoked!");
        return Sq37gamesWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return Sq37gamesWrapper.getInstance().getPluginVersion();
    }

    /**
     * @return SDK版本
     */
    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return Sq37gamesWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getUserID() {
        LogD("getUserID() invoked!");
        return Sq37gamesWrapper.getInstance().getUserID();
    }

    @Override
    public boolean isLogined() {
        LogD("isLogined() invoked!");
        return Sq37gamesWrapper.getInstance().isLogined();
    }

    /**
     * 判断SDK是否支持某函数
     *
     * @return true 支持该函数  false 不支持该函数
     */
    @Override
    public boolean isSupportFunction(String functionName) {
        // Answers by reflection: getMethods lists every public method, including those inherited
        // from Object and declared by the interface, and only the name is compared, ignoring
        // parameters. For example "openUserCenter" gives true through either overload, "toString"
        // gives true through Object, and "LogD" gives false because it is protected.
        LogD("isSupportFunction(" + functionName + ") invoked!");
        boolean result = false;
        Class<?> cls = UserSq37games.class;
        Method[] methods = cls.getMethods();
        boolean isHave = false;
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(functionName)) {
                isHave = true;
                break;
            }
        }
        // result simply mirrors isHave, so the method returns true exactly when a matching public
        // name was found.
        if (isHave) {
            result = true;
        }
        return result;
    }

    /**
     * 用户登录
     */
    @Override
    public void login() {
        LogD("login() invoked!");
        // Both outcomes pass the wrapper's status code through unchanged, unlike the
        // initialisation callback in configDeveloperInfo, which rewrites it to 0 or 1.
        Sq37gamesWrapper.getInstance().userLogin(new ILoginCallback() {
            @Override
            public void onFailed(int status, String msg) {
                actionResult(status, msg);
            }

            @Override
            public void onSuccessed(int status, String msg) {
                actionResult(status, msg);
            }
        });
    }

    @Override
    public String getLoginUserType() {
        // This and the next two getters are straight delegations to the same wrapper singleton
        // that holds the login state.
        return Sq37gamesWrapper.getInstance().getLoginUserType();
    }

    @Override
    public String getUserIDPrefix() {
        return Sq37gamesWrapper.getInstance().getUserIDPrefix();
    }

    @Override
    public String getUserIDWithPrefix() {
        return Sq37gamesWrapper.getInstance().getUserIDWithPrefix();
    }

    /**
     * @param bDebug 启用Debug模式
     */
    @Override
    public void setDebugMode(boolean bDebug) {
        // Only logs the flag; debug behaviour is not changed anywhere here.
        LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
    }

    /**
     * Runs the whole SDK start-up on the main thread: first the RiverSDK initialisation through
     * the wrapper, then, only if that reports success, the IncreaseSDK rewarded-ad setup.
     */
    private void configDeveloperInfo(Hashtable<String, String> curCPInfo) {
        LogD("configDeveloperInfo(" + curCPInfo.toString() + ")" + "invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This callback discards the SDK's status and reports 1 for any failure and 0 for
                // any success, so the game sees a uniform init result.
                ILoginCallback iLoginCallback = new ILoginCallback() {
                    @Override
                    public void onFailed(int status, String msg) {
                        actionResult(1, msg);
                    }

                    @Override
                    public void onSuccessed(int status, String msg) {
                        actionResult(0, msg);
                    }
                };

                // The tag "UserSq37games", the developer info table, the static adapter and the
                // callback above are handed over together; a false return means initialisation did
                // not start.
                boolean isSucc = Sq37gamesWrapper.getInstance().initSDK(mContext, "UserSq37games", curCPInfo, mAdapter, iLoginCallback);
                if (!isSucc) {
                    // Failure is reported with code 1 and the ad SDK is left uninitialised, so the
                    // listener below is never registered.
                    actionResult(1, "initSDK false");
                } else {
                    LogD("configDeveloperInfo init ad !");
                    //广告初始化
                    IncreaseSDK.getInstance().initializeSdk((Activity) mContext, new RewardedVideoListener() {
                        @Override
                        public void onAdAvailable(Bundle bundle) {
                            LogD("configDeveloperInfo onAdAvailable !");
                        }

                        @Override
                        public void onAdUnavailable() {
                            LogD("configDeveloperInfo onAdUnavailable !");
                        }

                        @Override
                        public void onAdOpened(Bundle bundle) {
                            LogD("configDeveloperInfo onAdOpened !");
                        }

                        @Override
                        public void onAdShowFailed(Bundle bundle) {
                            LogD("configDeveloperInfo onAdShowFailed !");
                            // If getPluginId returns "P", the game receives key "PshowAd" with
                            // value "2"; the first argument is null here, whereas actionResult
                            // passes mAdapter.
                            UserWrapper.onCustomFunctionResult(null, getPluginId() + "showAd", "2");
                        }

                        @Override
                        public void onAdClicked(Bundle bundle) {
                            LogD("configDeveloperInfo onAdClicked !");
                        }

                        @Override
                        public void onAdRewarded(Bundle bundle) {
                            LogD("configDeveloperInfo onAdRewarded !");
                            // "0" marks an earned reward; availability, open and click events are
                            // only logged.
                            UserWrapper.onCustomFunctionResult(null, getPluginId() + "showAd", "0");
                        }

                        @Override
                        public void onAdClosed(Bundle bundle) {
                            LogD("configDeveloperInfo onAdClosed !");
                            // "1" marks a closed ad and is sent separately from the reward value.
                            UserWrapper.onCustomFunctionResult(null, getPluginId() + "showAd", "1");
                        }
                    });
                    LogD(" load ad init ");
                }
            }
        });


    }

    /**
     * Routes through the static mAdapter, so a call made from an older instance is still reported
     * as coming from the latest one. Codes used in this class are 0 and 1 for init, the wrapper's
     * own codes for login, and 15 and 16 for account switches.
     */
    public void actionResult(int nCode, String msg) {
        LogD("actionResult(" + " " + nCode + ", " + msg + ")" + "invoked!");
        UserWrapper.onActionResult(mAdapter, nCode, msg);
    }

    /**
     * Logs with the stack trace only when an exception is given.
     */
    protected void LogE(String msg, Exception e) {
        if (null == e) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }

    /**
     * Prefixes every debug message with "===> "; a logging failure is routed to LogE instead of
     * propagating.
     */
    protected void LogD(String msg) {
        try {
            Log.d(LOG_TAG, "===> " + msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * Only logs; the posted runnable has an empty body, so no logout happens and nothing is
     * reported to the game. exit, showToolBar and hideToolBar follow the same pattern.
     */
    public void logout() {
        LogD("logout() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void exit() {
        LogD("exit() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void showToolBar(int place) {
        LogD("showToolBar(" + place + ") invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    public void hideToolBar() {
        LogD("hideToolBar() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Performs the switch by logging the current account out of RiverSDK on the main thread;
     * status 1 is reported as code 15 and any other status as code 16.
     */
    public void accountSwitch() {
        LogD("accountSwitch() invoked! ");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RiverSDKApi.getInstance().sqSDKLogout(mContext, new SDKCallback() {
                    @Override
                    public void onResult(int statusCode, Map<String, String> map) {
                        LogD("statusCode :" + statusCode + " map:" + map.toString());
                        if (1 == statusCode) {
                            String msg = "accountSwitch success!";
                            actionResult(15, msg);
                        } else {
                            String msg = "accountSwitch fail!";
                            actionResult(16, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers a switch-account callback rather than starting a switch, so every switch the SDK
     * performs later is reported with the same 15 and 16 codes that accountSwitch uses.
     */
    public void sdkAccountSwitch(){
        LogD("sdkAccountSwitch() invoked! ");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RiverSDKApi.getInstance().sqSDKSetSwitchAccountCallback(new SDKCallback() {
                    @Override public void onResult(int statusCode, Map<String, String> params) {
                        Log.d(LOG_TAG, statusCode+" SDK SwitchAccount onResult "+params.toString());
                        if (1 == statusCode) {
                            // isLogout is only logged; it does not change which code is sent.
                            String isLogout =params.get("isLogout");

                            Log.d(LOG_TAG, "SDK SwitchAccount onResult isLogout ="+isLogout);
                            String userType = params.get("userType");
                            UserType type = UserType.toUserType(userType);
                            String userId = params.get("userId");
                            String sign = params.get("sign");
                            String timeStamp = params.get("timeStamp");
                            String dev = params.get("device");
                            String gameCode = params.get("gameCode");
                            String channelId = params.get("channelId");
                            // The account details are gathered solely for this log line; the game
                            // receives only the fixed success text.
                            String memo = "userType:" + "    \n"
                                    + "userId:" + userId + "    \n"
                                    + "sign:" + sign + "    \n"
                                    + "timeStamp:" + timeStamp + "    \n"
                                    + "dev:" + dev + "    \n"
                                    + "gameCode:" + gameCode + "    \n"
                                    + "channelId:" + channelId;
                            Log.i(LOG_TAG, "SDK SwitchAccount success:" +  memo);
                            String msg = "accountSwitch success!";
                            actionResult(15, msg);
                        } else {
                            // The SDK's own message is logged, while the game receives the fixed
                            // text "accountSwitch fail!".
                            String msg = params.get("msg");
                            Log.i(LOG_TAG, "SDK SwitchAccount fail:" + msg);
                            String msgFail = "accountSwitch fail!";
                            actionResult(16, msgFail);
                        }
                    }
                });
            }
        });
    }

    /**
     * 账号绑定接口
     */
    public void bindAccount(String userType) {
        // Every outcome is reported with code 22: an empty userType gives "userType is empty",
        // success gives a JSON string, and failure gives the SDK's msg. The game therefore has to
        // tell them apart by payload, for example by the "bindresult" field present only on
        // success.
        Log.d(LOG_TAG, "~ user accountBind ~"+userType);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread; TextUtils.isEmpty treats both null and "" as empty,
                // so neither reaches toUserType.
                if (TextUtils.isEmpty(userType)) {
                    Log.d(LOG_TAG, "~ user accountBind userType is empty");
                    UserWrapper.onActionResult(mAdapter, 22, "userType is empty");
                } else {
                    // Converts the game's string into the SDK's UserType before binding; the bind
                    // needs mContext to be an Activity.
                    UserType type = UserType.toUserType(userType);
                    RiverSDKApi.getInstance().sqSDKBindPlatform((Activity) mContext
                            , type
                            , new SDKCallback() {
                                @Override
                                public void onResult(int statusCode, Map<String, String> params) {
                                    Log.d(LOG_TAG, "~ sqSDKBindPlatform statusCode " + statusCode + "\n  params " + params);
                                    if (1 == statusCode) {
                                        String curUserType = params.get("userType");
                                        UserType curType = UserType.toUserType(curUserType);

                                        String userId = params.get("userId");
                                        String dev = params.get("device");
                                        String gameCode = params.get("gameCode");
                                        String channelId = params.get("channelId");
                                        String isGpBind = params.get("is_gp_bind");
                                        String isFbBind = params.get("is_fb_bind");
                                        String isTwBind = params.get("is_tw_bind");
                                        String gpName = params.get("gp_name");
                                        String twName = params.get("tw_name");
                                        String fbName = params.get("fb_name");
                                        //回调绑定结果
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("bindresult", "success");
                                            // The UserType object is stored as is and serialised
                                            // through its string form when toString is called. Any
                                            // params entry that is null is dropped, because
                                            // Android's JSONObject.put removes the key for a null
                                            // value.
                                            jsonObject.put("bindUserType", curType);
                                            jsonObject.put("userId", userId);
                                            jsonObject.put("dev", dev);
                                            jsonObject.put("gameCode", gameCode);
                                            jsonObject.put("channelId", channelId);
                                            jsonObject.put("is_gp_bind", isGpBind);
                                            jsonObject.put("is_fb_bind", isFbBind);
                                            jsonObject.put("is_tw_bind", isTwBind);
                                            jsonObject.put("gp_name", gpName);
                                            jsonObject.put("tw_name", twName);
                                            jsonObject.put("fb_name", fbName);
                                            UserWrapper.onActionResult(mAdapter, 22, jsonObject.toString());
                                        } catch (JSONException e) {
                                            // On a JSON error the partly filled object is still
                                            // sent, so the game may get a success payload missing
                                            // later fields.
                                            e.printStackTrace();
                                            //回调绑定结果 bindresult表示绑定结果
                                            UserWrapper.onActionResult(mAdapter, 22, jsonObject.toString());
                                        }
                                    } else {
                                        //绑定失败
                                        String msg = params.get("msg");
                                        // The SDK's msg goes through unchanged and may be null if
                                        // the SDK supplies none.
                                        UserWrapper.onActionResult(mAdapter, 22, msg);
                                    }
                                }
                            });
                }

            }
        });
    }

    /**
     * 打开链接
     */
    public void openWebview(JSONObject jsonObject) {
        // Called on the caller's thread, not posted to the main thread. optString yields "" for a
        // missing key, so a missing or blank url is rejected before the SDK is called.
        Log.i(LOG_TAG, "~ openWebview ~ ");
        String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url.trim())) {
            Log.e(LOG_TAG, "sdk openWebview url is empty");
            return;
        } else {
            RiverSDKApi.getInstance().sqSDKOpenLink((Activity) mContext, url, new ShowViewCallback() {
                @Override
                public void onViewShow() {
                    Log.i(LOG_TAG, "sdk webview: onViewShow");
                }

                @Override
                public void onViewDismiss() {
                    Log.i(LOG_TAG, "sdk webview: onViewDismiss");
                }
            });
        }

    }

    public void setLocalLanguage(JSONObject jsonObject) {
        Log.i(LOG_TAG, " ~ setLocalLanguage ~ ");
        // The value must be a plain decimal string such as "3", which becomes 3. Only the empty
        // check trims it, so " 3" or "en" makes Integer.parseInt throw NumberFormatException to
        // the caller.
        String languageType = jsonObject.optString("localeLanguage");
        if (TextUtils.isEmpty(languageType.trim())) {
            Log.e(LOG_TAG, "sdk setLocalLanguage param is empty");
            return;
        } else {
            Log.d(LOG_TAG, "setLocalLanguage: " + languageType);
            RiverSDKApi.getInstance().sqSDKSetLocalLanguage((Activity) mContext, Integer.parseInt(languageType));
        }
    }

    /**
     * eventParams is ignored. A null params map gives the game an empty string, otherwise a JSON
     * object wrapping the SDK's "list" string parsed as an array, sent under the key plugin id
     * plus "sdkButtonList".
     */
    public void sdkButtonList(String eventParams) {
        Log.i(LOG_TAG, "~ sdkButtonList ~");
        RiverSDKApi.getInstance().sqSDKGetButtonList((Activity) mContext, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                Log.i(LOG_TAG, "params: sqSDKGetButtonList:PARAMS:" + params);
                if (null == params) {
                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "sdkButtonList", "");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // If the list string is not a valid JSON array, the exception is caught
                        // and the game receives "{}".
                        jsonObject.put("list", new JSONArray(params.get("list")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i(LOG_TAG, "sqSDKGetButtonList reture to game PARAMS:" + jsonObject + "");
                    RSDKUser.onCustomFunctionCallBack(getPluginId() + "sdkButtonList", jsonObject.toString());
                }
            }
        });
    }

    /**
     * 谷歌推送 获取google pushToken
     */
    public void googlePushToken() {
        // Fetches the Firebase Messaging token asynchronously; on failure the error is only logged
        // and the game gets no callback.
        LogD("~ googlePushToken is invoked! ~");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.i(LOG_TAG, "~ googlePushToken failed ~" + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = (task == null ? "0" : task.getResult());
                        // Log
                        LogD(" ~ googlePushToken token = " + task.getResult());

                        //回调游戏
                        JSONObject jsonObject = new JSONObject();
                        // On success the game receives {"googlePushToken": token} under the key
                        // plugin id plus "googlePushToken".
                        try {
                            jsonObject.put("googlePushToken", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i(LOG_TAG, "get push token exception : " + e.getMessage() + "");
                        }
                        RSDKUser.onCustomFunctionCallBack(getPluginId() + "googlePushToken", jsonObject.toString());
                    }
                });
    }

    /**
     * Opens WebviewActivity with the given string as its "url" extra; showFaceBook below does
     * exactly the same.
     */
    public void showNaverSDK(String string) {
        LogD("showNaverSDK: invker!");
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.putExtra("url", string);
        mContext.startActivity(intent);
    }

    public void showFaceBook(String string) {
        LogD("showFaceBook: invker!");
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.putExtra("url", string);
        mContext.startActivity(intent);
    }

    /**
     * Runs only when no SKU details are held yet and the product info string is non-empty;
     * otherwise it returns without any callback.
     */
    public void skuDetail(){
        LogD("skuDetail() invoked! "+ IAPOnlineSq37games.skuAllDetail.length());
        if (IAPOnlineSq37games.skuAllDetail.length()>0)return;
        if (TextUtils.isEmpty(Sq37gamesWrapper.sq37games_product_infoStr)) {
            return;
        }
        // The record map is emptied before both requests are issued; products and subscriptions
        // are both requested from the same product info string.
        IAPOnlineSq37games.skuDetailRecordMap.clear();
        //google 配置商品
        IAPOnlineSq37games.reqProducts(Sq37gamesWrapper.sq37games_product_infoStr);
        //google 配置订阅商品
        IAPOnlineSq37games.reqProductSubs(Sq37gamesWrapper.sq37games_product_infoStr);
    }

    // ===========================================================
    // Methods
    // ===========================================================


    public void openUserCenter(String eventParams) {
        // eventParams is ignored, so this overload behaves the same as the no-argument one and
        // lets the game call either form; neither is posted to the main thread.
        LogD("openUserCenter: invoke!");
        RiverSDKApi.getInstance().sqSDKPresentUserCenterView((Activity) mContext, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                LogD("userCenter: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                LogD("userCenter: onViewDismiss");
            }
        });
    }

    public void openUserCenter() {
        LogD("openUserCenter: invoke");
        RiverSDKApi.getInstance().sqSDKPresentUserCenterView((Activity) mContext, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                LogD("userCenter: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                LogD("userCenter: onViewDismiss");
            }
        });
    }

    /**
     * Presents the SDK FAQ view; show and dismiss are only logged and nothing is sent to the game.
     * openLocalFAQView does the same with the local FAQ view.
     */
    public void openFAQView() {
        LogD("=== openFAQView invoke ！===");
        RiverSDKApi.getInstance().sqSDKPresentFAQView((Activity) mContext, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                LogD("FAQView: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                LogD("FAQView: onViewDismiss");
            }
        });
    }

    public void openLocalFAQView() {
        LogD("=== openLocalFAQView invoke ！===");
        RiverSDKApi.getInstance().sqSDKPresentLocalFAQView((Activity) mContext, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                LogD("LocalFAQView: onViewShow");
            }

            @Override
            public void onViewDismiss() {
                LogD("LocalFAQView: onViewDismiss");
            }
        });
    }

    /**
     * 展示激励广告
     *
     * @param json 参数
     */
    public void showAd(final JSONObject json) {
        // Hands the JSON to the rewarded-video helper on the main thread; nothing is reported from
        // this method itself.
        Log.d(LOG_TAG, "~ showAd: " + json);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdSq37games.getInstance().showRewardedVideo(json);
            }
        });

    }

    /**
     * Separate from the initAd(context) call in the constructor: this passes the game's JSON to
     * initIronSourceAd on the main thread.
     */
    public void initAd(final JSONObject json) {
        Log.d(LOG_TAG, "~ initAd: " + json);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdSq37games.getInstance().initIronSourceAd(json);
            }
        });
    }

    /**
     * 查询广告展示次数是否上限
     *
     * @param json 参数
     */
    public void adPlacementCapped(final JSONObject json) {
        // Queries IronSource for the placement named by "adPlacements" (optString gives "" when
        // missing) and returns "true" or "false" under the key plugin id plus "adPlacementCapped".
        Log.d(LOG_TAG, "~ adPlacementCapped ~ ");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Boolean placementCapped = IronSource.isRewardedVideoPlacementCapped(json.optString("adPlacements"));//广告位
                    UserWrapper.onCustomFunctionResult(null, getPluginId() + "adPlacementCapped", placementCapped + "");
                } catch (Exception e) {
                    // Any exception ends the call with no callback, so the game receives no answer
                    // in that case.
                    e.toString();
                }
            }
        });
    }

    public void openFBFansPage(JSONObject jsonObject) {
        LogD("=== openFBFansPage invoke ===" + jsonObject.toString());
        String pageId = jsonObject.optString("pageId");
        Log.d(LOG_TAG, "openFBFansPage  pageId : " + pageId);
        try {
            //直接调用fb app打开
            Intent intentFB = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
            ((Activity) mContext).startActivity(intentFB);
        } catch (Exception e) {
            LogD("openFBFansPage: " + e.getMessage());
            ((Activity) mContext).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + packageName())));
        }
    }

    /**
     * Same as the JSON overload, but takes the page id directly.
     */
    public void openFBFansPage(String pageId) {
        Log.d(LOG_TAG, "openFBFansPage  pageId : " + pageId);
        try {
            //直接调用fb app打开
            Intent intentFB = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
            ((Activity) mContext).startActivity(intentFB);
        } catch (Exception e) {
            LogD("openFBFansPage: " + e.getMessage());
            ((Activity) mContext).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + packageName())));
        }
    }

    /**
     * 获取自身包名
     */
    public String packageName() {
        // Looks up the package info for the app's own package name and returns its packageName; a
        // NameNotFoundException is logged and yields "".
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            LogD("packageName --> 自身包名为：" + packInfo.packageName);
            return packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogD("packageName --> 自身包名为：" + e.getMessage());
        }
        return "";
    }

    /**
     * 是否启用GDPR
     */
    public void isSupportGDPR(JSONObject json) {
        // Reports "false" only when UMP's stored status is NOT_REQUIRED; UNKNOWN, REQUIRED and
        // OBTAINED all report "true". The status comes from the last consent update, for example
        // the one presentForm requests.
        Log.d(LOG_TAG, " ~ isSupportGDPR ~ ");
        //广告前先判断
        if (mConsentInformation == null) {
            mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
        }
        Log.d(LOG_TAG, " isSupportGDPR ConsentStatus: " + mConsentInformation.getConsentStatus());
        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            RSDKUser.onCustomFunctionCallBack(getPluginId() + "isSupportGDPR", "false");
        } else {
            RSDKUser.onCustomFunctionCallBack(getPluginId() + "isSupportGDPR", "true");
        }
    }

    /**
     * 展示广告同意表单
     */
    public void presentAdForm(JSONObject json) {
        // Shares the static consent info with presentForm and creates it only if that has not run
        // yet; json is ignored.
        if (mConsentInformation == null) {
            mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
        }
        Log.e(LOG_TAG, "~ presentAdForm: ~" + mConsentInformation.getConsentStatus());
        // Loads the form on the main thread and, unlike presentForm, shows it as soon as it loads,
        // whatever the current consent status.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.loadConsentForm((Activity) mContext,
                        new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                            @Override
                            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                //同意表单加载成功
                                Log.d(LOG_TAG, "onConsentFormLoadSuccess: " + mConsentInformation.getConsentStatus());
                                // Kept in the static field so the form outlives this callback.
                                mConsentForm = consentForm;
                                //展示，Activity
                                mConsentForm.show((Activity) mContext,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            //同意表单展示结果
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                // A dismissal error is only logged; the game
                                                // receives no result from this form.
                                                if (formError != null) {
                                                    //处理报错信息
                                                    Log.d(LOG_TAG, "onConsentFormDismissed: " + formError.getErrorCode() + "--->" + formError.getMessage());
                                                }
                                            }
                                        });
                            }
                        },
                        //报错回调
                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            // A failed load is only logged, so the game is not told that no form
                            // appeared.
                            @Override
                            public void onConsentFormLoadFailure(FormError formError) {
                                //处理报错信息
                                if (formError != null) {
                                    Log.w(LOG_TAG, "loadForm onConsentFormLoadFailure--->" + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Accepts the game's user info without storing it; uid, serverid and roleId are never assigned
     * in this class.
     */
    @Override
    public void setGameUserInfo(GameUserInfo userInfo) {
    }

}
