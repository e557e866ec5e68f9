/*
 * Checks UserSq37games' init, login, account switch, bind and lifecycle paths against
 * PluginTestBase's server or a local HttpServer. It reads the numbered result lines the plugin
 * sends to the game with waitFor, and the SDK's static EVENTS and LIFECYCLE records. Some tests
 * stop the server, call startFramework and load the plugin again to see what carries over. Account
 * switches are started either from the game side or from the SDK's user center through sdkSwitch.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrato.riversdk.ads.monetization.IncreaseSDK;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.UserInformation;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

public class UserPluginTest extends PluginTestBase {

    /**
     * Lists the keys of custom_loss events in record order, printed like
     * "[launchgame_new_firsttime, loading_schedule]".
     */
    private String firstTimeEvents() {
        return RiverSDKApi.EVENTS.stream().filter(e -> "custom_loss".equals(e.name)).map(e -> e.key).collect(Collectors.toList()).toString();
    }

    /**
     * Drops backslashes and turns double quotes into single ones, so escaped nested JSON such as
     * {\"a\":\"b\"} compares as {'a':'b'}.
     */
    private static String plain(String s) {
        return s.replace("\\", "").replace('"', '\'');
    }

    /**
     * Starts a switch from the SDK's user center instead of from the game.
     */
    private void sdkSwitch() {
        RiverSDKApi.getInstance().switchAccountFromUserCenter(activity);
    }

    @Test
    public void initFailsOfflineAndTracksFirstTimeEventsOncePerInstall() throws Exception {
        ConnectivityManager cm = activity.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network, init is expected to fail with code 1 and leave the wrapper
        // uninitialised.
        shadowOf(cm).setActiveNetworkInfo(null);
        loadUser();
        assertEquals("user 1 init failed", waitFor("user 1"));
        assertFalse(Sq37gamesWrapper.getInstance().isInited());
        // Puts back the network info saved above so the second load can succeed.
        shadowOf(cm).setActiveNetworkInfo(ni);
        loadUser();
        assertEquals("user 0 init success", waitFor("user 0"));
        // The first successful init records both first-time events.
        assertEquals("[launchgame_new_firsttime, loading_schedule]", firstTimeEvents());
        server.stop();
        startFramework();
        loadUser();
        assertEquals("user 0 init success", waitFor("user 0"));
        // After a restart of the framework no first-time event is recorded again.
        assertEquals("[]", firstTimeEvents());
    }

    @Test
    public void loginBringsUserJsonAndProductDetailsKeyedByGameIds() throws Exception {
        UserSq37games u = loadUser();
        u.login();
        // substring(7) drops the 7-character prefix "user 2 " and leaves the user JSON.
        JSONObject j = new JSONObject(waitFor("user 2 ").substring(7));
        String[] sid = {null};
        // The SID passed to this auto-login callback must match the sid in the login line.
        RiverSDKApi.getInstance().sqSDKAutoLogin(activity, (c, p) -> sid[0] = p.get("SID"));
        assertEquals(sid[0], j.getString("sid"));
        assertEquals(0, j.getJSONArray("bind_list").length());
        assertEquals(UserInformation.getInstance().getUserId(), j.getString("pid"));
        assertEquals(j.getString("pid"), u.getUserID());
        assertEquals("1", u.getLoginUserType());
        assertTrue(u.isLogined());
        // substring(10) drops "user 1010 " and leaves the product details keyed by game product
        // id, three products here.
        JSONObject d = new JSONObject(waitFor("user 1010 ").substring(10));
        assertEquals(3, d.length());
        JSONObject gem = d.getJSONObject("gem_300");
        assertEquals("com.peltetra.game.gem300", gem.getString("productId"));
        assertEquals("inapp", gem.getString("type"));
        assertFalse(gem.has("skuDetailsToken"));
        assertEquals("subs", d.getJSONObject("month_card").getString("type"));
        // Only one details line is sent per login, and the one read above was taken from the log.
        assertFalse(results.toString().contains("1010"));
    }

    @Test
    public void loginFailuresGive5AndProductListRulesHold() throws Exception {
        String[] answer = {""};
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with the current answer[0]; the array lets the test change the reply
        // between logins from inside the lambda.
        hs.createContext("/", x -> {
            byte[] b = answer[0].getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        hs.start();
        String url = "http://127.0.0.1:" + hs.getAddress().getPort();
        // Single quotes and unquoted keys are accepted by org.json's lenient parser; every answer
        // below closes this prefix with "}}}".
        String ok = "{status:'ok',data:{pid:'123',pid_prefix:'ab'},rsdk_ret:{server_ext_param:{";
        UserSq37games u = loadUser();
        Wrapper.setServerBaseUrl(url);
        // The entry without cp_product_id is expected to be skipped, so only game id "a" appears,
        // mapped to p.a.
        answer[0] = ok + "googleplay:[{platform_product_id:'p.b'},{cp_product_id:'a',platform_product_id:'p.a'}]}}}";
        u.login();
        waitFor("user 2 ");
        // The id with prefix is pid_prefix followed by pid: "ab" + "123".
        assertEquals("ab123", u.getUserIDWithPrefix());
        JSONObject d = new JSONObject(waitFor("user 1010 ").substring(10));
        assertEquals(1, d.length());
        assertEquals("p.a", d.getJSONObject("a").getString("productId"));
        Wrapper.setServerBaseUrl("http://127.0.0.1:1");
        u.login();
        // Nothing listens on port 1, so the token request fails with an onError message and the
        // user stays logged out.
        assertEquals("user 5 getAccessToken onError", waitFor("user 5"));
        assertFalse(u.isLogined());
        Wrapper.setServerBaseUrl(url);
        answer[0] = ok + "huawei:[{cp_product_id:'a',platform_product_id:'p.a'}]}}}";
        u.login();
        waitFor("user 2 ");
        // A product list under huawei instead of googleplay yields no details line.
        assertFalse(results.toString().contains("1010"));
        answer[0] = "{status:'fail'}";
        u.login();
        // A reply with status fail reports "getAccessToken error", which differs from the onError
        // message for a connection failure.
        assertEquals("user 5 getAccessToken error", waitFor("user 5"));
        assertFalse(u.isLogined());
        shadowOf(activity.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        u.login();
        // Without a network, login fails at once with code 5.
        assertEquals("user 5 login failed: no network", waitFor("user 5"));
        hs.stop(0);
    }

    @Test
    public void warcellsSendsBindListReloginsOnSwitchAndReportsBinds() throws Exception {
        // Set before loading, so the plugin reads gameName as warcells.
        Wrapper.getDeveloperInfo().put("gameName", "warcells");
        UserSq37games u = loadUser();
        u.login();
        assertTrue(plain(waitFor("user 2 ")).contains("'bind_list':[]"));
        String gp = "{'tp_name':'googlegame','display_name':'googleplay_" + u.getUserID() + "'}";
        String fb = "{'tp_name':'facebook','display_name':'facebook_" + u.getUserID() + "'}";
        u.bindAccount("FACEBOOK");
        // Here bind_list is a string holding JSON inside the string-valued info, which plain
        // flattens for comparison.
        assertEquals("user 1011 {'code':'0','info':'{'bind_list':'[" + fb + "]'}'}", plain(waitFor("user 1011")));
        u.bindAccount("GOOGLEPLAY");
        // Each bind reports only the binding it just made.
        assertTrue(plain(waitFor("user 1011")).contains("'[" + gp + "]'"));
        sdkSwitch();
        // A switch from the SDK side logs in again, and the new login line lists both bindings,
        // googlegame first.
        assertTrue(plain(waitFor("user 2 ")).contains("'bind_list':[" + gp + "," + fb + "]"));
    }

    @Test
    public void accountSwitchReports15Or16() throws Exception {
        UserSq37games u = loadUser();
        u.accountSwitch();
        assertEquals("user 16 accountSwitch fail!", waitFor("user 1"));
        sdkSwitch();
        // Before login, both switch paths report code 16, each with its own wording.
        assertEquals("user 16 account switch fail", waitFor("user 1"));
        u.login();
        waitFor("user 2 ");
        sdkSwitch();
        // After login, both paths report code 15.
        assertEquals("user 15 account switch success", waitFor("user 15"));
        u.accountSwitch();
        assertEquals("user 15 accountSwitch success!", waitFor("user 15"));
        server.stop();
        startFramework();
        results.clear();
        u = loadUser();
        u.sdkAccountSwitch();
        sdkSwitch();
        // After a restart with sdkAccountSwitch called, an SDK-side switch before login reports
        // with the game-side wording.
        assertEquals("user 16 accountSwitch fail!", waitFor("user 1"));
        u.login();
        waitFor("user 2 ");
        sdkSwitch();
        // The success case uses the game-side wording too.
        assertEquals("user 15 accountSwitch success!", waitFor("user 15"));
    }

    @Test
    public void bindAccountReports22() throws Exception {
        UserSq37games u = loadUser();
        u.bindAccount("");
        assertEquals("user 22 userType is empty", waitFor("user 22"));
        u.bindAccount("GOOGLEPLAY");
        // An empty type and a missing login each end with code 22 and their own message.
        assertEquals("user 22 not logged in", waitFor("user 22"));
        u.login();
        waitFor("user 2 ");
        u.bindAccount("2");
        // Type "2" is reported as GOOGLEPLAY; substring(8) drops "user 22 ".
        JSONObject j = new JSONObject(waitFor("user 22").substring(8));
        assertEquals("success", j.getString("bindresult"));
        assertEquals("GOOGLEPLAY", j.getString("bindUserType"));
        assertEquals("1", j.getString("is_gp_bind"));
        assertEquals("googleplay_" + u.getUserID(), j.getString("gp_name"));
        // Unlike the warcells case, no 1011 line is sent.
        assertFalse(results.toString().contains("1011"));
    }

    @Test
    public void supportedFunctionsAndPluginIdentity() {
        UserSq37games u = loadUser();
        assertTrue(u.isSupportFunction("showAd"));
        assertFalse(u.isSupportFunction("noSuchFunction"));
        assertEquals("110001", u.getPluginId());
        assertEquals("sq37games", Sq37gamesWrapper.getInstance().getPluginName());
    }

    @Test
    public void lifecycleReachesSdkAndAdsSdk() throws Exception {
        IncreaseSDK ads = IncreaseSDK.getInstance();
        loadUser();
        PluginWrapper.onStart();
        PluginWrapper.onStop();
        PluginWrapper.onRestart();
        PluginWrapper.onPause();
        ads.loadRewardedAds(activity);
        assertFalse(ads.isAdsAvailable());
        PluginWrapper.onResume();
        // Rewarded ads loaded while paused become available only after onResume.
        assertTrue(ads.isAdsAvailable());
        PluginWrapper.onDestroy();
        PluginWrapper.onNewIntent(new Intent());
        PluginWrapper.onActivityResult(1, 2, null);
        // onCreate is expected from loadUser itself, and the later calls are recorded in the order
        // made.
        assertEquals("[onCreate, onStart, onStop, onRestart, onPause, onResume, onDestroy, onNewIntent, onActivityResult]",
                RiverSDKApi.LIFECYCLE.toString());
    }
}
