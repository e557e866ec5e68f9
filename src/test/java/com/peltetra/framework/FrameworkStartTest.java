/*
 * Loads each plugin named in StartExample.PLUGINS through PluginWrapper and expects the user
 * plugin's init success to reach the result listener.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class FrameworkStartTest extends PluginTestBase {

    @Test
    public void pluginsBuiltByTheLoaderReportInitToTheListener() throws Exception {
        for (String name : StartExample.PLUGINS) {
            assertNotNull(name, PluginWrapper.loadPlugin(name));
        }
        assertEquals("user 0 init success", waitFor("user 0"));
    }
}
