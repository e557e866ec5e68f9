/*
 * Checks when ShowPurchaseMsgsAction shows in-app messages, driven by a remote-config JSON value
 * with a code and a comma-separated event list. rc sets that value as a default and reloads the
 * action. shown clears the static SHOWN list, processes one trigger and counts what was shown.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SdkManager;
import com.lanrato.riversdk.core.tca.actions.impl.ShowPurchaseMsgsAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.inapp.InAppMessageManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class ShowPurchaseMsgsActionTest extends SdkTest {
    private final ShowPurchaseMsgsAction action = ShowPurchaseMsgsAction.INSTANCE;
    private final Activity activity = activity();

    private void rc(String value) {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("showInAppMessages", value));
        action.initFromRemoteConfig(FirebaseRemoteConfig.getInstance());
    }

    private int shown(String type, String name) {
        InAppMessageManager.SHOWN.clear();
        action.process(activity, new Trigger(type, name));
        return InAppMessageManager.SHOWN.size();
    }

    @After
    public void googlePlay() {
        SdkManager.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
    }

    @Test
    public void matchingTriggerShowsMessagesOnlyWhenActivated() {
        action.init(activity);
        // Code "0" is expected to show nothing. With "1", level_up and listed events of type
        // custom each show one message, while another type or an unlisted name shows none.
        rc("{\"code\":\"0\",\"events\":\"rc_a,rc_b\"}");
        assertEquals(0, shown("custom", "level_up"));
        rc("{\"code\":\"1\",\"events\":\"rc_a,rc_b\"}");
        assertEquals(1, shown("custom", "level_up"));
        assertEquals(1, shown("custom", "rc_b"));
        assertEquals(0, shown("custom_sdk_failed", "rc_a"));
        assertEquals(0, shown("custom", "other"));
        // An unrecognised code "x" is expected to leave the earlier list in force, so rc_a still
        // shows and rc_c does not; on HUAWEI nothing is shown.
        rc("{\"code\":\"x\",\"events\":\"rc_c\"}");
        assertEquals(1, shown("custom", "rc_a"));
        assertEquals(0, shown("custom", "rc_c"));
        SdkManager.setPlatform(PlatformInfo.Platform.HUAWEI);
        assertEquals(0, shown("custom", "rc_a"));
    }
}
