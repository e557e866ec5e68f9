package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.peltetra.stub.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's part of the framework start, printing every result: starts the framework with the
 * game's Activity, points the settings at the login/order server stand-in, builds the five plugins
 * through the loader, logs in and buys one product.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    static final String[] PLUGINS = {"UserSq37games", "IAPOnlineSq37games", "AnalyticsSq37games", "ShareSq37games", "PushFcm"};

    private final List<String> results = new ArrayList<String>();
    private GameServer server;

    /** Forgets the plugin state a previous test class left in this JVM. */
    static void resetPluginState() throws Exception {
        Field instance = Sq37gamesWrapper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        RiverSDKApi.resetForTest();
    }

    @Before
    public void setUp() throws Exception {
        resetPluginState();
        server = new GameServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startLoginAndPay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginWrapper.init(activity);
        Wrapper.setServerBaseUrl(server.getBaseUrl());
        System.out.println("settings: " + Wrapper.getDeveloperInfo() + " server " + server.getBaseUrl());
        PluginWrapper.setResultListener(new PluginWrapper.ResultListener() {
            @Override
            public void onActionResult(String kind, int code, String msg) {
                print("action " + kind + " " + code + " " + msg);
            }

            @Override
            public void onCustomFunctionResult(String key, String value) {
                print("custom " + key + " " + value);
            }
        });
        Map<String, Object> plugins = new HashMap<String, Object>();
        for (String name : PLUGINS) {
            Object plugin = PluginWrapper.loadPlugin(name);
            System.out.println("loaded " + name + ": " + plugin);
            assertNotNull(name, plugin);
            plugins.put(name, plugin);
        }
        PluginWrapper.onStart();
        PluginWrapper.onResume();
        System.out.println("lifecycle reached the SDK: " + RiverSDKApi.LIFECYCLE);

        InterfaceUser user = (InterfaceUser) plugins.get("UserSq37games");
        user.login();
        waitFor("action user 2 ");
        System.out.println("logged in as " + user.getUserIDWithPrefix() + " (type " + user.getLoginUserType() + ")");

        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", "gem_60");
        product.put("Product_Name", "60 gems");
        product.put("Product_Price", "0.99");
        product.put("Product_Count", "1");
        product.put("Role_Id", "r1");
        product.put("Role_Name", "hero");
        product.put("Server_Id", "s1");
        product.put("Other", "{}");
        IAPOnlineSq37games iap = (IAPOnlineSq37games) plugins.get("IAPOnlineSq37games");
        iap.payForProduct(product);
        String pay = waitFor("action iap ");
        System.out.println("order " + iap.getOrderId() + ", sent product " + product.get("Product_Id"));
        assertEquals("action iap 1 pay failed", pay);
    }

    private synchronized void print(String line) {
        System.out.println(line);
        results.add(line);
    }

    /** Idles the main looper until a result starting with prefix arrives (10 s at most). */
    private String waitFor(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            synchronized (this) {
                for (String line : results) {
                    if (line.startsWith(prefix)) {
                        results.remove(line);
                        return line;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result " + prefix + "within 10 s, got " + results);
    }
}
