/*
 * Base for the SDK's Robolectric tests, giving each test an activity factory and a polling wait
 * for asynchronous results.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Results collected from any thread; until(n) idles the main looper until n have arrived. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Copy-on-write, so callbacks on worker threads can append while the test thread reads,
     * without locking.
     */
    protected final List<String> results = new CopyOnWriteArrayList<String>();

    protected Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected String until(int n) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s in all; each round also runs main-thread tasks
        // posted by the code under test.
        for (int i = 0; i < 400 && results.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(results.toString(), results.size() >= n);
        // n counts from 1, so until(1) returns the first result, not the latest.
        return results.get(n - 1);
    }
}
