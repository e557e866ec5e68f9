/*
 * Drives rewarded ads through the user plugin's initAd, showAd and adPlacementCapped custom
 * functions and checks both the listener results and what RiverDataMonitor tracked. Results arrive
 * as pluginId plus function=code: a shown ad is expected to report 0 then 1, and a refused one 2.
 * start resets the IronSource adapter's static init flag, sets the DMA status and loads the user
 * plugin. The tests then use IronSource, an empty ad unit id, or a HuaweiAdapter set into
 * IncreaseSDK by reflection.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import com.ironsource.mediationsdk.IronSource;
import com.lanrato.riversdk.ads.monetization.IncreaseSDK;
import com.lanrato.riversdk.ads.monetization.Listener.RewardedVideoListener;
import com.lanrato.riversdk.ads.monetization.adapter.HuaweiAdapter;
import com.lanrato.riversdk.ads.monetization.adapter.IncreaseAdapterParameters;
import com.lanrato.riversdk.ads.monetization.adapter.IronSourceAdapter;
import com.lanrato.riversdk.ads.monetization.utils.ReflectUtil;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class RewardedAdsTest extends PluginTestBase {

    /**
     * Plugin id that prefixes each custom-function result key.
     */
    private String id;
    private UserSq37games user;

    @Test
    public void adsLoadShowUntilCappedAndEveryEventIsTracked() throws Exception {
        start("0");
        user.login();
        waitFor("user 2 ");
        String uid = UserInformation.getInstance().getUserId();
        initAd();
        // The first tracked event is the initial load. Its auction id ends with the logged-in user
        // id, and with DMA status "0" its revenue is 0.01.
        assertEquals(Arrays.asList("85460dcd-1-" + uid, 0.01), Arrays.asList(info(0).get("auctionId"), info(0).get("revenue")));
        capped("false");
        // Three shows before the cap, each expected to report 0 then 1.
        for (int i = 0; i < 3; i++) {
            user.showAd(role());
            assertEquals(id + "showAd=0", waitFor(id + "showAd"));
            assertEquals(id + "showAd=1", waitFor(id + "showAd"));
        }
        idle();
        // Once the placement is capped, showAd is expected to report 2.
        capped("true");
        user.showAd(role());
        assertEquals(id + "showAd=2", waitFor(id + "showAd"));
        List<String> names = new ArrayList<String>();
        for (RiverDataMonitor.Tracked t : RiverDataMonitor.TRACKED) {
            names.add(t.type + ":" + t.name);
        }
        String show = "custom_iaa:video_loaded, custom_iaa:video_play, custom_iaa:video_reward, custom_iaa:video_end, ";
        // Each show is preceded by a tracked load and tracks play, reward and end; the load after
        // the third show is tracked as failed.
        assertEquals("[" + show + show + show + "custom_iaa:video_load_failed]", names.toString());
        // Entries 1 to 3 are the first show's play, reward and end. userId is the logged-in user's
        // id, not the role's uid u1, and roleLevel is the string "9".
        for (int i = 1; i < 4; i++) {
            Map<String, Object> m = info(i);
            assertEquals(Arrays.asList("IronSource", "85460dcd-1-" + uid, uid, "guest_" + uid, "s1", "r1", "9", "shop"),
                    Arrays.asList(m.get("source"), m.get("auctionId"), m.get("userId"), m.get("loginAccount"),
                            m.get("serverId"), m.get("roleId"), m.get("roleLevel"), m.get("position")));
        }
    }

    @Test
    public void consentPauseResumeAndShowFailure() throws Exception {
        // Consent is refused and DMA status is "1". While paused, init tracks nothing; the load
        // event appears only after resume, with revenue 0.02.
        IronSource.setConsent(false);
        start("1");
        PluginWrapper.onPause();
        initAd();
        assertTrue(RiverDataMonitor.TRACKED.isEmpty());
        PluginWrapper.onResume();
        idle();
        assertEquals(0.02, info(0).get("revenue"));
        // With the activity finished, showAd is expected to report 2 and track nothing beyond the
        // load.
        activity.finish();
        user.showAd(role());
        assertEquals(id + "showAd=2", waitFor(id + "showAd"));
        assertEquals(1, RiverDataMonitor.TRACKED.size());
    }

    @Test
    public void noAppIdMeansNoAds() throws Exception {
        start(null);
        IncreaseSDK sdk = IncreaseSDK.getInstance();
        // A parameters proxy with an empty ad unit id leaves ads unavailable: showAd reports 2,
        // pause and resume change nothing, and no event is tracked.
        field("adapterParameters").set(sdk, params(""));
        initAd();
        user.showAd(role());
        assertEquals(id + "showAd=2", waitFor(id + "showAd"));
        PluginWrapper.onPause();
        PluginWrapper.onResume();
        assertFalse(sdk.isAdsAvailable());
        assertTrue(RiverDataMonitor.TRACKED.isEmpty());
    }

    @Test
    public void huaweiLoadsTenSecondsAfterEachRequestAndReloadsAfterClose() throws Exception {
        start(null);
        IncreaseSDK sdk = IncreaseSDK.getInstance();
        // The adapter is built by class name and set by reflection as IncreaseSDK's adapter with
        // unit hw-unit. It is then initialised with IncreaseSDK's private wrapper listener.
        HuaweiAdapter hw = (HuaweiAdapter) ReflectUtil.getObject(IncreaseSDK.KEY_PACKAGE_PREFIX + "HuaweiAdapter");
        field("monetizationAdapter").set(sdk, hw);
        field("adapterParameters").set(sdk, params("hw-unit"));
        Method m = IncreaseSDK.class.getDeclaredMethod("getWrapperRewardedVideoListener");
        m.setAccessible(true);
        hw.initMediationSDK(activity, params("hw-unit"), (RewardedVideoListener) m.invoke(sdk));
        Field h = HuaweiAdapter.class.getDeclaredField("handler");
        h.setAccessible(true);
        // The adapter's static handler runs on its own looper, so that looper's shadow is advanced
        // by hand to step through the load delay.
        ShadowLooper bg = shadowOf(((Handler) h.get(null)).getLooper());
        initAd();
        // The load is expected to complete 10 s after initAd: not yet at 9 s, but at 10 s.
        bg.idleFor(Duration.ofSeconds(9));
        assertFalse(sdk.isAdsAvailable());
        bg.idleFor(Duration.ofSeconds(1));
        assertTrue(sdk.isAdsAvailable());
        user.showAd(role());
        assertEquals(id + "showAd=0", waitFor(id + "showAd"));
        assertEquals(id + "showAd=1", waitFor(id + "showAd"));
        // Closing the ad leaves nothing available, and the reload again takes 10 s.
        assertFalse(sdk.isAdsAvailable());
        bg.idleFor(Duration.ofSeconds(10));
        assertTrue(sdk.isAdsAvailable());
        idle();
        assertEquals("s1", info(3).get("serverId"));
        // Six events are expected in all, and the fourth carries the role's server id s1.
        assertEquals(6, RiverDataMonitor.TRACKED.size());
        // A second adapter built the same way is expected to report no video right after its init.
        HuaweiAdapter second = (HuaweiAdapter) ReflectUtil.getObject(IncreaseSDK.KEY_PACKAGE_PREFIX + "HuaweiAdapter");
        second.initMediationSDK(activity, params("hw-unit"), (RewardedVideoListener) m.invoke(sdk));
        assertFalse(second.isRewardVideoAvailable());
    }

    private void start(String dma) throws Exception {
        // mWasInitCalled is a static AtomicBoolean that outlives a test in the shared sandbox, so
        // it is cleared first.
        Field f = IronSourceAdapter.class.getDeclaredField("mWasInitCalled");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(null)).set(false);
        // The DMA status is set before the user plugin loads.
        UserInformation.getInstance().setDMAStatus(dma);
        user = loadUser();
        waitFor("user 0");
        id = Sq37gamesWrapper.getInstance().getPluginId();
    }

    private void initAd() throws Exception {
        user.initAd(role());
        assertEquals(id + "initAd=0", waitFor(id + "initAd"));
        idle();
    }

    private void capped(String expected) throws Exception {
        user.adPlacementCapped(new JSONObject().put("adPlacements", "DefaultRewardedVideo"));
        assertEquals(id + "adPlacementCapped=" + expected, waitFor(id + "adPlacementCapped"));
    }

    private static JSONObject role() throws Exception {
        // org.json accepts the unquoted keys and values in this text.
        return new JSONObject("{roleName:hero,serverId:s1,roleId:r1,adPosition:shop,uid:u1,roleLevel:9}");
    }

    private static Map<String, Object> info(int i) {
        return RiverDataMonitor.TRACKED.get(i).info;
    }

    private static Field field(String name) throws Exception {
        Field f = IncreaseSDK.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static IncreaseAdapterParameters params(final String appId) {
        // The dynamic proxy answers getAdUnitId with appId and every other method with null.
        return (IncreaseAdapterParameters) Proxy.newProxyInstance(IncreaseAdapterParameters.class.getClassLoader(),
                new Class<?>[]{IncreaseAdapterParameters.class},
                (p, m, a) -> m.getName().equals("getAdUnitId") ? appId : null);
    }
}
