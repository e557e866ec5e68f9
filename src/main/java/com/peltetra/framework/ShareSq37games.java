/*
 * Adapts a share-plugin interface to a social SDK. The constructor stores the instance in a static
 * adapter field and reads the developer info. share parses the parameter table's "data" object on
 * the main thread. It then either passes caption plus link to a system share or asks the SDK for a
 * Facebook share. Outcomes reach ShareWrapper.onShareResult through the static adapter; version
 * and id queries go to Sq37gamesWrapper's singleton.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class ShareSq37games implements InterfaceShare {
    private static boolean mDebug = false;
    private final Activity mActivity;
    /**
     * Each construction overwrites this, so results are reported against the most recently built
     * instance, even those raised by an older instance's callbacks.
     */
    public static InterfaceShare mAdapter = null;
    private static final String LOG_TAG = ShareSq37games.class.getSimpleName();

    public ShareSq37games(Context context) {
        // The context must really be an Activity, or this cast throws ClassCastException.
        this.mActivity = (Activity) context;
        mAdapter = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // cpInfo must be non-null, because its toString is called here before anything else.
        Log.d(LOG_TAG, "configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                new ILoginCallback() {
                    @Override
                    public void onFailed(int status, String msg) {
                        actionResult(1, msg);
                    }

                    @Override
                    public void onSuccessed(int status, String msg) {
                        actionResult(0, msg);
                    }
                };
            }
        });
    }

    /**
     * Static so the anonymous callbacks can report without an instance; the adapter comes from the
     * shared static field.
     */
    private static void actionResult(int code, String msg) {
        Log.d(LOG_TAG, "actionResult code=" + code + " msg=" + msg);
        ShareWrapper.onShareResult(mAdapter, code, msg);
    }

    @Override
    public void share(final Hashtable<String, String> hashtable) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "plugin share param" + hashtable);
                try {
                    // The JSON is parsed from the table's text form, so a parse error also lands
                    // in the catch as code 1.
                    JSONObject json = new JSONObject(hashtable.toString());
                    // If "data" is missing or is not an object, the next line throws. The catch
                    // below then reports the share as failed (code 1).
                    JSONObject data = json.optJSONObject("data");
                    String link = data.optString("link");
                    String caption = data.optString("caption");
                    String description = data.optString("description");
                    String shareType = data.optString("shareChannelType");
                    String pictureURL = data.optString("picture");
                    String pictureBase64 = data.optString("pictureBase64");
                    // The match is exact and case-sensitive; any other value, including an empty
                    // one, takes the Facebook path.
                    if ("system".equals(shareType)) {
                        // Caption and link are joined with no separator, e.g. "Play now " +
                        // "x.com" gives "Play now x.com".
                        Sq37gamesWrapper.shareToSystem(caption + link, mActivity);
                    } else {
                        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(mActivity, SocialType.FACEBOOK_TYPE, caption, link, null, new SDKCallback() {

                            @Override
                            public void onResult(int statusCode, Map<String, String> params) {
                                Log.e(LOG_TAG, "sqSDKShareToSocialAPP onResult statusCode=" + statusCode + " msg=" + params.get("msg"));
                                // SDK status 1 maps to plugin code 23 and any other status to 1,
                                // both with an empty message.
                                if (1 == statusCode) {
                                    ShareWrapper.onShareResult(mAdapter, 23, "");
                                } else {
                                    ShareWrapper.onShareResult(mAdapter, 1, "");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // The exception text becomes the message, so callers see why parsing failed.
                    actionResult(1, e.toString());
                    return;
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        // The flag is static, so it is shared by every instance.
        mDebug = debug;
    }

    @Override
    public String getSDKVersion() {
        return Sq37gamesWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return Sq37gamesWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getPluginId() {
        return Sq37gamesWrapper.getInstance().getPluginId();
    }
}
