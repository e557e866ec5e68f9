/*
 * Exercises the IAP plugin's pay path against the GameServer and the SDK's recorded events.
 * Helpers build a product table, count or read recorded "purchase" events, and take the network
 * away by setting a null active network. Results are matched as "iap code msg". The tests cover a
 * paid flow, init failing offline, and each refusal that must stop before any SDK purchase.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lanrato.riversdk.core.RiverSDKApi;

import java.util.Hashtable;

import org.junit.Test;

public class PurchasePluginTest extends PluginTestBase {

    private IAPOnlineSq37games loadIap() {
        return (IAPOnlineSq37games) PluginWrapper.loadPlugin("IAPOnlineSq37games");
    }

    private static Hashtable<String, String> product(String price, String count) {
        Hashtable<String, String> t = new Hashtable<String, String>();
        t.put("Product_Id", "gem_60");
        t.put("Product_Name", "60 gems");
        t.put("Product_Price", price);
        t.put("Product_Count", count);
        t.put("Role_Id", "r7");
        t.put("Role_Name", "Hero");
        t.put("Server_Id", "s1");
        return t;
    }

    /**
     * Counts only events named "purchase" in the SDK's recorded event list.
     */
    private int purchases() {
        int n = 0;
        for (RiverSDKApi.Event e : RiverSDKApi.EVENTS) {
            n += "purchase".equals(e.name) ? 1 : 0;
        }
        return n;
    }

    /**
     * Fails unless the newest recorded event is a purchase.
     */
    private Bundle lastPurchase() {
        RiverSDKApi.Event e = RiverSDKApi.EVENTS.get(RiverSDKApi.EVENTS.size() - 1);
        assertEquals("purchase", e.name);
        return e.bundle;
    }

    private void setOnline(NetworkInfo info) {
        // A null NetworkInfo makes the device look offline; online() reads the current value so a
        // test can restore it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private NetworkInfo online() {
        return ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    @Test
    public void payGoesThroughOrderServerAndSdkPurchase() throws Exception {
        IAPOnlineSq37games iap = loadIap();
        assertEquals("iap 5 init success", waitFor("iap 5"));
        Hashtable<String, String> info = product("4.99", "2");
        // Expected: login happens first, and the price is rewritten as the total 4.99 × 2 = 9.98
        // with EXT set to empty. The purchase event carries the mapped store product id, the
        // plugin's order id, purchase type 1 and the role fields, even though the pay result is a
        // failure.
        iap.payForProduct(info);
        assertEquals("iap 1 pay failed", waitFor("iap 1"));
        assertTrue(Sq37gamesWrapper.getInstance().isLogined());
        assertEquals("9.98", info.get("Product_Price"));
        assertEquals("", info.get("EXT"));
        Bundle b = lastPurchase();
        assertEquals("com.peltetra.game.gem60", b.getString("productId"));
        assertEquals(iap.getOrderId(), b.getString("cpOrderId"));
        assertEquals(1, b.getInt("purchaseType"));
        assertEquals("r7 Hero s1", b.getString("roleId") + " " + b.getString("roleName") + " " + b.getString("serverId"));
        String firstOrder = iap.getOrderId();

        // With the test payment result set to success, an unknown product id is passed through
        // unchanged, isSubPay in Other gives purchase type 2, and a new order id is made. 0.005 ×
        // 3 is expected as "0.03".
        RiverSDKApi.setPaymentResultForTest(true);
        info = product("0.005", "3");
        info.put("Product_Id", "no_such_item");
        info.put("Other", "{\"isSubPay\":true}");
        iap.payForProduct(info);
        assertEquals("iap 0 pay success", waitFor("iap 0"));
        assertEquals("0.03", info.get("Product_Price"));
        b = lastPurchase();
        assertEquals("no_such_item", b.getString("productId"));
        assertEquals(2, b.getInt("purchaseType"));
        assertNotEquals(firstOrder, b.getString("cpOrderId"));

        // A count of 0 is expected to become 1, giving the price 2.50.
        info = product("2.5", "0");
        iap.payForProduct(info);
        assertEquals("iap 0 pay success", waitFor("iap 0"));
        assertEquals("2.50 1", info.get("Product_Price") + " " + info.get("Product_Count"));
    }

    @Test
    public void initThroughThePurchasePluginAndSharedInit() throws Exception {
        NetworkInfo net = online();
        // Offline, init reports two code 6 results, and a later payment is refused with code 1.
        setOnline(null);
        IAPOnlineSq37games iap = loadIap();
        assertEquals("iap 6 init failed", waitFor("iap 6"));
        assertEquals("iap 6 initSDK false", waitFor("iap 6"));
        iap.payForProduct(product("1", "1"));
        assertEquals("iap 1 init fail", waitFor("iap 1"));
        setOnline(net);
        loadUser();
        assertEquals("user 0 init success", waitFor("user 0"));
        // After the user plugin's shared init succeeds online, loading the IAP plugin again must
        // report nothing.
        loadIap();
        idle();
        assertFalse(results.toString(), results.toString().contains("iap"));
    }

    @Test
    public void payRefusedBeforeTheSdkPurchase() throws Exception {
        IAPOnlineSq37games iap = loadIap();
        waitFor("iap 5");
        // With the server down, payment is expected to stop at login.
        server.stop();
        iap.payForProduct(product("1", "1"));
        assertEquals("iap 1 login fail,msg:getAccessToken onError", waitFor("iap 1"));
        server.start();
        // The restarted server's base URL is set again.
        Wrapper.setServerBaseUrl(server.getBaseUrl());
        Hashtable<String, String> info = product("1", "1");
        // A missing Server_Id is expected to give code 4, an empty Role_Id "status error", no
        // network code 3, and a server outage after login a failure fetching the order id.
        info.remove("Server_Id");
        iap.payForProduct(info);
        assertEquals("iap 4 something is null", waitFor("iap 4"));
        info = product("1", "1");
        info.put("Role_Id", "");
        iap.payForProduct(info);
        assertEquals("iap 1 status error", waitFor("iap 1"));
        NetworkInfo net = online();
        setOnline(null);
        iap.payForProduct(product("1", "1"));
        assertEquals("iap 3 Network not available!", waitFor("iap 3"));
        setOnline(net);
        server.stop();
        iap.payForProduct(product("1", "1"));
        assertEquals("iap 1 getPayOrderId onError", waitFor("iap 1"));
        // None of these refusals may record a purchase event.
        assertEquals(0, purchases());
    }
}
