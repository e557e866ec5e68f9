/*
 * Base for the framework's plugin tests. The @Before method resets static state and brings the
 * framework up, the listener appends each result under a lock, and waitFor polls that list while
 * running the main looper. Tests load plugins, act, and then consume results by prefix, so each
 * line is matched only once.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.peltetra.stub.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the framework as the game does (game server stand-in, Activity, settings, listener) after
 * clearing the static state earlier tests left in the shared sandbox. Results are kept as
 * "kind code msg" and "key=value" lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    protected final List<String> results = new ArrayList<String>();
    protected GameServer server;
    protected Activity activity;

    @Before
    public void startFramework() throws Exception {
        // Both fields are private, so reflection is used to clear the singleton and reset the game
        // name.
        Field instance = Sq37gamesWrapper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field gameName = Sq37gamesWrapper.class.getDeclaredField("gameName");
        gameName.setAccessible(true);
        gameName.set(null, "");
        // Product lists, SKU details and the push token are static as well and would otherwise
        // carry over between tests in the sandbox.
        Sq37gamesWrapper.sq37games_product_infoStr = null;
        IAPOnlineSq37games.productIdList.clear();
        IAPOnlineSq37games.skuDetailRecordMap.clear();
        IAPOnlineSq37games.skuAllDetail = new org.json.JSONObject();
        PushFcm.token = null;
        // The SDK and the third-party SDK classes keep static state too and are reset before
        // anything starts.
        RiverSDKApi.resetForTest();
        IronSource.reset();
        FirebaseMessaging.reset();
        UserMessagingPlatform.reset();
        PlayGames.reset();
        // Each test gets its own GameServer, whose base URL is handed to Wrapper after
        // PluginWrapper.init.
        server = new GameServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginWrapper.init(activity);
        Wrapper.setServerBaseUrl(server.getBaseUrl());
        PluginWrapper.setResultListener(new PluginWrapper.ResultListener() {
            @Override
            public void onActionResult(String kind, int code, String msg) {
                add(kind + " " + code + " " + msg);
            }

            @Override
            public void onCustomFunctionResult(String key, String value) {
                add(key + "=" + value);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Synchronized on this, like the scan in waitFor, because results is a plain ArrayList and the
     * listener can be called from threads other than the test's.
     */
    private synchronized void add(String line) {
        System.out.println("result: " + line);
        results.add(line);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until a result starting with prefix arrives (10 s at most) and takes it. */
    protected String waitFor(String prefix) throws InterruptedException {
        // The deadline is 10 s from now. Each round runs pending main-looper work, scans the
        // results, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            synchronized (this) {
                for (String line : results) {
                    if (line.startsWith(prefix)) {
                        // The matched line is removed so that a later call with the same prefix
                        // waits for the next result. Returning at once means the loop never
                        // continues over the changed list.
                        results.remove(line);
                        return line;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result " + prefix + " within 10 s, got " + results);
    }

    protected UserSq37games loadUser() {
        // The cast relies on the loader building UserSq37games for this name. One idle runs the
        // work that loading posts to the main looper; the init result must still be awaited.
        UserSq37games user = (UserSq37games) PluginWrapper.loadPlugin("UserSq37games");
        idle();
        return user;
    }
}
