package com.peltetra.framework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FrameworkStartTest {

    @Test
    public void pluginsBuiltByTheLoaderReportInitToTheListener() throws Exception {
        StartExample.resetPluginState();
        final List<String> results = new ArrayList<String>();
        PluginWrapper.init(Robolectric.buildActivity(Activity.class).setup().get());
        PluginWrapper.setResultListener(new PluginWrapper.ResultListener() {
            @Override
            public void onActionResult(String kind, int code, String msg) {
                results.add(kind + " " + code + " " + msg);
            }

            @Override
            public void onCustomFunctionResult(String key, String value) {
                results.add(key + "=" + value);
            }
        });
        for (String name : StartExample.PLUGINS) {
            assertNotNull(name, PluginWrapper.loadPlugin(name));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(results.toString(), results.contains("user 0 init success"));
        assertTrue(Wrapper.getSDKParm_r_order_url("sq37games").startsWith("http://127.0.0.1:"));
    }
}
