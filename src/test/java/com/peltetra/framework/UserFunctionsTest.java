/*
 * Exercises UserSq37games' secondary functions and Sq37gamesWrapper's helpers: SDK views, local
 * language, the SDK button list, push token, in-app webviews, the Facebook fans page, GDPR consent
 * forms, product-detail requests, browser, system share and network checks. Each test first loads
 * the user plugin through user(), which waits for the init line. Answers sent to the game are
 * keyed by the plugin id plus a function name and read with waitFor. SDK-side effects are read
 * from RiverSDKApi.VIEWS, FirebaseMessaging, UserMessagingPlatform's form counter and the
 * activity's started intents.
 */
package com.peltetra.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanrato.riversdk.core.RiverSDKApi;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class UserFunctionsTest extends PluginTestBase {

    /**
     * Set by user(); tests that call through this field directly must call user() first in the
     * same test.
     */
    private UserSq37games user;

    /**
     * Returns only after a result line starting with "user 0" arrives, the prefix of the
     * init-success line, so the later calls run on an initialised plugin.
     */
    private UserSq37games user() throws Exception {
        user = loadUser();
        waitFor("user 0");
        return user;
    }

    /**
     * Throws JSONException on malformed text, which the tests let propagate as a failure.
     */
    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    private String views() {
        StringBuilder sb = new StringBuilder();
        for (String[] v : RiverSDKApi.VIEWS) {
            sb.append(v[0]).append(v[1] == null ? "" : ":" + v[1]).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void sdkViewsOpenAndBlankUrlIsRefused() throws Exception {
        // A blank url and a missing url are both expected to open nothing, so only the third call
        // adds a link view.
        user().openWebview(json("{\"url\":\"  \"}"));
        user.openWebview(json("{}"));
        user.openWebview(json("{\"url\":\"https://a.test/n\"}"));
        user.openUserCenter();
        // The overload with an argument records the same userCenter view as the one without.
        user.openUserCenter("x");
        user.openFAQView();
        user.openLocalFAQView();
        assertEquals("link:https://a.test/n userCenter userCenter faq localFaq", views());
    }

    @Test
    public void languageIsSetBlankRefusedAndButtonListReachesGame() throws Exception {
        user().setLocalLanguage(json("{\"localeLanguage\":\"3\"}"));
        // A blank language value is refused, so the earlier 3 stays in force.
        user.setLocalLanguage(json("{\"localeLanguage\":\" \"}"));
        assertEquals(3, RiverSDKApi.getInstance().getLocalLanguage());
        // Results for this function arrive as the plugin id, the function name and "=", followed
        // by the value.
        String key = user.getPluginId() + "sdkButtonList=";
        user.sdkButtonList(null);
        // Before login the list is an empty JSON object.
        assertEquals(key + "{}", waitFor(key));
        user.login();
        waitFor("user 2 ");
        user.sdkButtonList(null);
        // After login it lists userCenter, faq and localFaq in that order.
        assertEquals(key + "{\"list\":[\"userCenter\",\"faq\",\"localFaq\"]}", waitFor(key));
        RiverSDKApi.resetForTest();
        user.sdkButtonList(null);
        // After the SDK is reset the key arrives with nothing after "=".
        assertEquals(key, waitFor(key));
    }

    @Test
    public void pushTokenReachesGameAndFailedFetchSendsNothing() throws Exception {
        FirebaseMessaging.setTokenFetchFails(true);
        user().googlePushToken();
        idle();
        String key = user.getPluginId() + "googlePushToken=";
        // A failed fetch must send no line at all, not an empty token, so the whole result log is
        // searched for the key.
        assertFalse(results.toString(), results.toString().contains(key));
        FirebaseMessaging.setTokenFetchFails(false);
        user.googlePushToken();
        // A successful fetch sends the token FirebaseMessaging holds, wrapped as googlePushToken
        // JSON.
        assertEquals(key + "{\"googlePushToken\":\"" + FirebaseMessaging.storedToken() + "\"}", waitFor(key));
    }

    @Test
    public void naverAndFacebookPagesShowInWebviewActivity() throws Exception {
        user();
        for (String url : new String[]{"https://naver.test/p", "https://fb.test/p"}) {
            if (url.contains("naver")) user.showNaverSDK(url); else user.showFaceBook(url);
            Intent i = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), i.getComponent().getClassName());
            // Building WebviewActivity from the started intent runs its setup, and the url is
            // expected in the WebView that is the content root's first child.
            Activity web = Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(url, shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void fansPageOpensFbAppElseTheWebPage() throws Exception {
        user().openFBFansPage(json("{\"pageId\":\"123\"}"));
        ShadowActivity sa = shadowOf(activity);
        assertEquals("fb://page/123", sa.getNextStartedActivity().getDataString());
        user.openFBFansPage("456");
        assertEquals("fb://page/456", sa.getNextStartedActivity().getDataString());
        // The web fallback address is the Facebook site plus the package name that packageName()
        // returns.
        String web = "https://www.facebook.com/" + activity.getPackageName();
        assertEquals(activity.getPackageName(), user.packageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        user.openFBFansPage("123");
        Intent i = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(web, i.getDataString());
        // Exactly one intent is started on the fallback path.
        assertNull(sa.getNextStartedActivity());
    }

    @Test
    public void gdprFollowsConsentUpdateAndFormsAreShown() throws Exception {
        // The consent information is a static field, so it is cleared so that a value left by an
        // earlier test in the same JVM cannot decide the first answer.
        Field f = UserSq37games.class.getDeclaredField("mConsentInformation");
        f.setAccessible(true);
        f.set(null, null);
        // The test changes the JVM default locale, so the old one is restored in finally even when
        // an assertion fails.
        Locale old = Locale.getDefault();
        try {
            String key = user().getPluginId() + "isSupportGDPR=";
            user.isSupportGDPR(null);
            // With no consent information held, GDPR support is reported as true.
            assertEquals(key + "true", waitFor(key));
            Locale.setDefault(Locale.US);
            user.presentForm();
            idle();
            user.isSupportGDPR(null);
            // In the US locale, presentForm shows no form and GDPR support turns false.
            assertEquals(key + "false", waitFor(key));
            assertEquals(0, UserMessagingPlatform.getFormsShown());
            Locale.setDefault(Locale.GERMANY);
            user.presentForm();
            idle();
            // In the German locale, presentForm shows one form, and support is again reported
            // true.
            assertEquals(1, UserMessagingPlatform.getFormsShown());
            user.isSupportGDPR(null);
            assertEquals(key + "true", waitFor(key));
            user.presentAdForm(null);
            idle();
            // presentAdForm shows a second form, taking the counter to 2.
            assertEquals(2, UserMessagingPlatform.getFormsShown());
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void skuDetailRequestsAgainOnlyWhenNoneHeld() throws Exception {
        IAPOnlineSq37games.skuDetailRecordMap.put("inapp", "1");
        user().skuDetail();
        // With an inapp entry already recorded, skuDetail leaves the map unchanged, and the entry
        // is removed so that the login below starts without it.
        assertEquals("1", IAPOnlineSq37games.skuDetailRecordMap.remove("inapp"));
        user.login();
        waitFor("user 2");
        String first = waitFor("user 1010");
        // Login delivers the product details once, with both gem_60 and month_card.
        assertTrue(first, first.contains("gem_60") && first.contains("month_card"));
        user.skuDetail();
        idle();
        // Details are already held, so a second skuDetail sends no 1010 line.
        assertFalse(results.toString(), results.toString().contains("1010"));
        IAPOnlineSq37games.skuAllDetail = new JSONObject();
        user.skuDetail();
        // Emptying skuAllDetail makes skuDetail request again, and the same details come back.
        assertEquals(first, waitFor("user 1010"));
        // No other result line is expected after the repeated details.
        assertTrue(results.isEmpty());
    }

    @Test
    public void wrapperBrowserShareAndNetwork() throws Exception {
        user();
        Sq37gamesWrapper w = Sq37gamesWrapper.getInstance();
        ShadowActivity sa = shadowOf(activity);
        w.openBrowser(activity, null);
        w.openBrowser(activity, "");
        w.openBrowser(null, "https://b.test");
        // A null or empty url, or a null activity, starts nothing.
        assertNull(sa.getNextStartedActivity());
        w.openBrowser(activity, "https://b.test");
        Intent i = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://b.test", i.getAction() + " " + i.getDataString());
        Sq37gamesWrapper.shareToSystem("hi", activity);
        ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
        // System share starts a chooser for result with request code 15, wrapping a text/plain
        // ACTION_SEND.
        assertEquals(15, r.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
        Intent send = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain hi", send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH};
        for (int t : transports) {
            NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
            shadowOf(nc).addTransportType(t);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
            // Wi-Fi, cellular and Ethernet count as reachable and Bluetooth does not; for example,
            // transport TRANSPORT_BLUETOOTH expects false.
            assertEquals("transport " + t, t != NetworkCapabilities.TRANSPORT_BLUETOOTH, w.networkReachable(activity));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network info, networkReachable is false.
        assertFalse(w.networkReachable(activity));
    }
}
