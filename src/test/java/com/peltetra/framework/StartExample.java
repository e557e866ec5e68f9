package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanrato.riversdk.core.RiverSDKApi;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

/**
 * The game's part of the framework start (README's example): PluginTestBase starts the login/order
 * server stand-in, the framework with the game's Activity pointed at it and a listener printing
 * every result; this builds the five plugins through the loader, logs in and buys one product.
 */
public class StartExample extends PluginTestBase {

    static final String[] PLUGINS = {"UserSq37games", "IAPOnlineSq37games", "AnalyticsSq37games", "ShareSq37games", "PushFcm"};

    @Test
    public void startLoginAndPay() throws Exception {
        System.out.println("settings: " + Wrapper.getDeveloperInfo() + " server " + server.getBaseUrl());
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
        waitFor("user 2 ");
        System.out.println("logged in as " + user.getUserIDWithPrefix() + " (type " + user.getLoginUserType() + ")");

        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", "gem_60");
        product.put("Product_Name", "60 gems");
        product.put("Product_Price", "0.99");
        product.put("Product_Count", "1");
        product.put("Role_Id", "r1");
        product.put("Role_Name", "hero");
        product.put("Server_Id", "s1");
        IAPOnlineSq37games iap = (IAPOnlineSq37games) plugins.get("IAPOnlineSq37games");
        iap.payForProduct(product);
        String pay = waitFor("iap ");
        System.out.println("order " + iap.getOrderId() + ", sent product " + product.get("Product_Id"));
        assertEquals("iap 1 pay failed", pay);
    }
}
