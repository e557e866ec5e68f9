/*
 * Checks that the application Robolectric starts is a BaseApplication, that its startup registered
 * it as the SDK's setup application, and that it installed the crash handler as the JVM-wide
 * default uncaught-exception handler.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.riversdk.core.RiverSDKApplication;
import com.peltetra.framework.BaseApplication;
import com.pttracker.crashsight.BuglyApplicationHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends SdkTest {
    @Test
    public void manifestApplicationRunsSdkSetupAndCrashHandler() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertSame(app, RiverSDKApplication.getSetupApplication());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BuglyApplicationHandler);
    }
}
