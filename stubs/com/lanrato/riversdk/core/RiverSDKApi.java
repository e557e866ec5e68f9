// Stand-in for the publisher SDK's service face: one device guest account (device id and user id made
// once per install, kept with its bindings in SharedPreferences) that signs in, binds Google Play or
// Facebook, switches and logs out; sign = SHA-256 of userId + timeStamp + device. Views, reports,
// tracked events, purchases, shares and lifecycle calls are recorded in public lists. Billing answers
// 0 "unpaid" unless a test calls setPaymentResultForTest(true). Answers are given synchronously.
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.inapp.InAppMessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RiverSDKApi {
    private static final String PREFS = "river_sdk_standin";
    private static RiverSDKApi sInstance;
    private static volatile boolean sPaid;

    /** One report, tracked event, purchase or share, as the SDK received it. */
    public static class Event {
        public final String name;
        public final String key;
        public final String value;
        public final Bundle bundle;

        Event(String name, String key, String value, Bundle bundle) {
            this.name = name;
            this.key = key;
            this.value = value;
            this.bundle = bundle;
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());
    /** Views opened: {kind, url}; url is null for the SDK's own pages. */
    public static final List<String[]> VIEWS = Collections.synchronizedList(new ArrayList<String[]>());
    public static final List<String> LIFECYCLE = Collections.synchronizedList(new ArrayList<String>());

    private Context appContext;
    private boolean inited;
    private String sid;
    private String timeStamp;
    private int language;
    private SDKCallback switchCallback;
    private SDKCallback bindCallback;

    public static synchronized RiverSDKApi getInstance() {
        if (sInstance == null) {
            sInstance = new RiverSDKApi();
        }
        return sInstance;
    }

    public static void setPaymentResultForTest(boolean paid) {
        sPaid = paid;
    }

    /** Clears every in-memory state of the SDK stand-ins (stored account data stays with the install). */
    public static synchronized void resetForTest() {
        sInstance = null;
        sPaid = false;
        EVENTS.clear();
        VIEWS.clear();
        LIFECYCLE.clear();
        RiverDataMonitor.TRACKED.clear();
        InAppMessageManager.SHOWN.clear();
        UserInformation.getInstance().setUser(null, null);
        UserInformation.getInstance().setDMAStatus(null);
        SdkManager.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
    }

    // ---------------------------------------------------------------- account

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        use(activity);
        if (!hasNetwork()) {
            callback.onResult(0, msg("init failed: no network"));
            return;
        }
        inited = true;
        Map<String, String> p = new HashMap<>();
        p.put("packageName", appContext.getPackageName());
        p.put("gid", gameCode());
        p.put("pid", String.valueOf(SdkManager.getInstance().getPlatform().ordinal() + 1));
        p.put("ptCode", channelId());
        p.put("device", account().getString("device", ""));
        callback.onResult(1, p);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        use(activity);
        if (!inited) {
            callback.onResult(0, msg("login failed: sdk not inited"));
        } else if (!hasNetwork()) {
            callback.onResult(0, msg("login failed: no network"));
        } else {
            if (sid == null) {
                newSession();
            }
            callback.onResult(1, loginParams());
        }
    }

    /** Signs the current user out and signs in a new guest session (the plug-in's account switch). */
    public void sqSDKLogout(Context context, SDKCallback callback) {
        use(context);
        if (sid == null) {
            callback.onResult(0, msg("not logged in"));
            return;
        }
        sid = null;
        UserInformation.getInstance().setUser(null, null);
        newSession();
        callback.onResult(1, loginParams());
    }

    /** The user's "switch account" action inside the user center: switches and tells the switch callback. */
    public void switchAccountFromUserCenter(Activity activity) {
        sqSDKLogout(activity, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                if (switchCallback != null) {
                    switchCallback.onResult(statusCode, params);
                }
            }
        });
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        switchCallback = callback;
    }

    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        bindCallback = callback;
    }

    public void sqSDKBindPlatform(Activity activity, UserType type, SDKCallback callback) {
        use(activity);
        if (type != UserType.GOOGLEPLAY && type != UserType.FACEBOOK) {
            callback.onResult(0, msg("can not bind user type " + type));
            return;
        }
        if (sid == null) {
            callback.onResult(0, msg("not logged in"));
            return;
        }
        SharedPreferences sp = account();
        String key = type == UserType.GOOGLEPLAY ? "gp_name" : "fb_name";
        if (!sp.getString(key, "").isEmpty()) {
            callback.onResult(0, msg(type + " already bound"));
            return;
        }
        sp.edit().putString(key, type.name().toLowerCase(Locale.ROOT) + "_" + sp.getString("userId", "")).apply();
        Map<String, String> p = accountParams();
        p.put("userType", type.getValue());
        callback.onResult(1, p);
        if (bindCallback != null) {
            bindCallback.onResult(1, new HashMap<>(p));
        }
    }

    // ---------------------------------------------------------------- views

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        showView("link", url, callback);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        showView("userCenter", null, callback);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        showView("faq", null, callback);
    }

    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        showView("localFaq", null, callback);
    }

    public void sqSDKSetLocalLanguage(Activity activity, int languageType) {
        language = languageType;
    }

    public int getLocalLanguage() {
        return language;
    }

    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        if (!inited) {
            callback.onResult(0, null); // no answer data before init
            return;
        }
        Map<String, String> p = new HashMap<>();
        // a signed-out player has no buttons: an empty list value
        p.put("list", sid == null ? "" : new JSONArray().put("userCenter").put("faq").put("localFaq").toString());
        callback.onResult(1, p);
    }

    // ---------------------------------------------------------------- billing

    /** type 1 = in-app, 2 = subscription; every id gets a detail priced from its hash (0.99 .. 99.99 USD). */
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int type, List<String> skuList, SDKCallback callback) {
        if (skuList == null || skuList.isEmpty() || (type != 1 && type != 2)) {
            callback.onResult(0, msg("no sku ids or unknown sku type " + type));
            return;
        }
        String kind = type == 1 ? "inapp" : "subs";
        Map<String, String> p = new HashMap<>();
        try {
            for (String id : skuList) {
                // the store holds each id as one kind: ids naming a period are subscriptions
                if (id.matches(".*(sub|week|month|year).*") != (type == 2)) {
                    continue;
                }
                // Prices are derived from the id's hash rather than fetched from Google Play: the
                // hash remainder r (0..99) gives (99 + 100r) * 10000 micros, so r = 5 gives
                // 5,990,000 micros, shown as US$5.99.
                long micros = (99 + (id.hashCode() & 0x7fffffff) % 100 * 100) * 10000L;
                JSONObject detail = new JSONObject().put("productId", id).put("type", kind)
                        .put("price", String.format(Locale.US, "US$%.2f", micros / 1e6))
                        .put("price_amount_micros", micros).put("price_currency_code", "USD")
                        .put("skuDetailsToken", hash(kind + ":" + id));
                p.put(id, new JSONObject().put("jsonData", detail.toString()).toString());
            }
        } catch (JSONException e) {
            callback.onResult(0, msg(e.getMessage()));
            return;
        }
        callback.onResult(1, p);
    }

    public void sqSDKInAppPurchase(Activity activity, Bundle bundle, SDKCallback callback) {
        String productId = bundle.getString("productId");
        String cpOrderId = bundle.getString("cpOrderId");
        EVENTS.add(new Event("purchase", productId, cpOrderId, new Bundle(bundle)));
        if (sid == null) {
            callback.onResult(0, msg("not logged in"));
        } else if (TextUtils.isEmpty(productId)) {
            callback.onResult(0, msg("productId is empty"));
        } else if (!sPaid) {
            callback.onResult(0, msg("unpaid"));
        } else {
            Map<String, String> p = new HashMap<>();
            p.put("productId", productId);
            p.put("cpOrderId", cpOrderId);
            callback.onResult(1, p);
        }
    }

    // ---------------------------------------------------------------- reports, events, share

    public void sqSDKReportServerCode(Activity activity, Bundle roleData) {
        EVENTS.add(new Event("reportServerCode", null, null, new Bundle(roleData)));
    }

    public void sqSDKReportCreateCharacterCode(Activity activity, String serverCode, String roleId, String roleName) {
        Bundle b = new Bundle();
        b.putString("serverCode", serverCode);
        b.putString("roleId", roleId);
        b.putString("roleName", roleName);
        EVENTS.add(new Event("reportCreateCharacter", null, null, b));
    }

    public void sqSDKTrackGameEvent(String eventName, String key, String value) {
        EVENTS.add(new Event(eventName, key, value, null));
    }

    public void sqSDKShareToSocialAPP(Activity activity, SocialType type, String caption, String link, Bitmap picture, SDKCallback callback) {
        EVENTS.add(new Event("share", caption, link, null));
        // Nothing is posted to Facebook; only a Facebook share with an http(s) link answers 1.
        if (type == SocialType.FACEBOOK_TYPE && link != null && link.matches("(?i)https?://\\S+")) {
            callback.onResult(1, new HashMap<String, String>());
        } else {
            callback.onResult(0, msg("share needs an http(s) link"));
        }
    }

    // ---------------------------------------------------------------- lifecycle

    public void onCreate(Activity activity) {
        LIFECYCLE.add("onCreate");
    }

    public void onStart(Activity activity) {
        LIFECYCLE.add("onStart");
    }

    public void onStop(Activity activity) {
        LIFECYCLE.add("onStop");
    }

    public void onPause(Activity activity) {
        LIFECYCLE.add("onPause");
    }

    public void onResume(Activity activity) {
        LIFECYCLE.add("onResume");
    }

    public void onRestart(Activity activity) {
        LIFECYCLE.add("onRestart");
    }

    public void onDestroy(Activity activity) {
        LIFECYCLE.add("onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LIFECYCLE.add("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LIFECYCLE.add("onActivityResult");
    }

    // ---------------------------------------------------------------- helpers

    private void use(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private SharedPreferences account() {
        SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains("device")) {
            UUID id = UUID.randomUUID();
            sp.edit().putString("device", id.toString())
                    .putString("userId", String.valueOf(id.getLeastSignificantBits() >>> 24)).apply();
        }
        return sp;
    }

    private void newSession() {
        SharedPreferences sp = account();
        // The session id and timestamp are made locally; no server is asked.
        sid = UUID.randomUUID().toString().replace("-", "");
        timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String userId = sp.getString("userId", "");
        UserInformation.getInstance().setUser(userId, "guest_" + userId);
    }

    private Map<String, String> accountParams() {
        SharedPreferences sp = account();
        String gpName = sp.getString("gp_name", "");
        String fbName = sp.getString("fb_name", "");
        Map<String, String> p = new HashMap<>();
        p.put("userId", sp.getString("userId", ""));
        p.put("device", sp.getString("device", ""));
        p.put("gameCode", gameCode());
        p.put("channelId", channelId());
        p.put("is_gp_bind", gpName.isEmpty() ? "0" : "1");
        p.put("is_fb_bind", fbName.isEmpty() ? "0" : "1");
        p.put("is_tw_bind", "0");
        p.put("gp_name", gpName);
        p.put("fb_name", fbName);
        p.put("tw_name", "");
        return p;
    }

    private Map<String, String> loginParams() {
        Map<String, String> p = accountParams();
        p.put("userType", UserType.GUEST.getValue());
        p.put("timeStamp", timeStamp);
        p.put("sign", hash(p.get("userId") + timeStamp + p.get("device")));
        p.put("SID", sid);
        return p;
    }

    private String gameCode() {
        return String.valueOf((appContext.getPackageName().hashCode() & 0x7fffffff) % 100000);
    }

    private static String channelId() {
        return SdkManager.getInstance().getPlatform().name().toLowerCase(Locale.ROOT);
    }

    private static void showView(String kind, String url, ShowViewCallback callback) {
        VIEWS.add(new String[]{kind, url});
        // No page is opened: show and dismiss are reported back to back on the caller's thread
        // before the method returns.
        callback.onViewShow();
        callback.onViewDismiss();
    }

    private static Map<String, String> msg(String text) {
        Map<String, String> p = new HashMap<>();
        p.put("msg", text);
        return p;
    }

    private static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
