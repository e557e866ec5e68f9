/*
 * Connects the game to its plugins. init stores the game's Activity and loads the settings, and
 * after that loadPlugin builds plugins by reflection with that Activity. Plugin results travel
 * from the other wrappers through the deliver methods to the single ResultListener on the main
 * thread. Form POSTs go through one lazily created RequestProxy, and the game's Activity events
 * pass to the one registered IActivityCallback.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrato.riversdk.core.net.NetCallback;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.proxy.RequestProxy;
import com.peltetra.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * The framework's join to the game: the game's Activity starts it (init), builds plugins through
 * loadPlugin, registers one ResultListener and forwards its lifecycle events here.
 */
public class PluginWrapper {

    private static final String LOG_TAG = "PluginWrapper";

    /**
     * Everything the plugins report to the game, always called on the main thread.
     */
    public interface ResultListener {
        /** kind is "user", "iap", "share" or "push". */
        void onActionResult(String kind, int code, String msg);

        void onCustomFunctionResult(String key, String value);
    }

    /**
     * These fields are volatile so that a value set on one thread is seen by reads on any other
     * thread, such as the runnables posted to the main thread.
     */
    private static volatile Activity sActivity;
    private static volatile ResultListener sListener;
    private static volatile IActivityCallback sActivityCallback;
    /**
     * Created on the first post and reused for every later one.
     */
    private static RequestProxy sRequestProxy;

    /**
     * Starts the framework with the game's Activity and loads the settings; call before any plugin
     * is built.
     */
    public static void init(Activity activity) {
        // loadPlugin checks this field, so plugins can only be built after init.
        sActivity = activity;
        // Each init reloads the settings, replacing any read before.
        Wrapper.loadSettings(activity);
    }

    public static void setResultListener(ResultListener listener) {
        sListener = listener;
    }

    /**
     * Builds a plugin by class name (simple names are taken from this package) with the
     * framework's Activity. Returns null when it can't be built.
     */
    public static Object loadPlugin(String className) {
        if (sActivity == null) {
            Log.e(LOG_TAG, "loadPlugin(" + className + "): framework not started, call init(Activity) first");
            return null;
        }
        // A name without a dot gets this package as a prefix, so "FooUser" becomes
        // "com.peltetra.framework.FooUser". A null name throws here, outside the try.
        String fullName = className.indexOf('.') < 0 ? PluginWrapper.class.getPackage().getName() + "." + className : className;
        try {
            // The class needs a public constructor that takes exactly a Context. A missing class
            // or constructor, or a constructor that throws, ends in the catch and returns null.
            return Class.forName(fullName).getConstructor(Context.class).newInstance(sActivity);
        } catch (Exception e) {
            Log.e(LOG_TAG, "loadPlugin(" + fullName + ") failed", e);
            return null;
        }
    }

    public static String getSuportPluginId(String className) {
        // Gives "" for a class the settings don't name.
        return Wrapper.getPluginId(className);
    }

    public static String getSuportPluginname(String className) {
        return Wrapper.getPluginName(className);
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, inside the caller; on any other thread it
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnMainThread(runnable);
        }
    }

    public static void postOnMainThread(Runnable runnable) {
        // Always queued, even from the main thread, so it runs after the current work.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void deliverActionResult(final String kind, final int code, final String msg) {
        Log.d(LOG_TAG, "actionResult " + kind + " " + code + " " + msg);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it is queued, so a
                // listener set in between still gets the result. With none set, the result is lost
                // rather than kept.
                ResultListener listener = sListener;
                if (listener == null) {
                    Log.w(LOG_TAG, "no result listener, dropped " + kind + " " + code);
                } else {
                    listener.onActionResult(kind, code, msg);
                }
            }
        });
    }

    static void deliverCustomFunctionResult(final String key, final String value) {
        Log.d(LOG_TAG, "customFunctionResult " + key + " " + value);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read at run time here too, just as for action results.
                ResultListener listener = sListener;
                if (listener == null) {
                    Log.w(LOG_TAG, "no result listener, dropped " + key);
                } else {
                    listener.onCustomFunctionResult(key, value);
                }
            }
        });
    }

    /**
     * POSTs params as a form through the SDK's request path; the answer comes on the main thread:
     * onResponse(body) for a 2xx answer, onError() otherwise.
     */
    static void post(String url, Map<String, String> params, final SdkHttpListener listener) {
        if (sRequestProxy == null) {
            // One proxy, and so one HTTP client, serves every framework POST.
            sRequestProxy = new RequestProxy();
        }
        sRequestProxy.request(RequestProxy.Kind.POST, new NetMessage(url, params, new NetCallback() {
            @Override
            public void callbackSuccess(Object result) {
                // The success result is cast to String. The listener must not be null, because
                // neither callback checks it.
                listener.onResponse((String) result);
            }

            @Override
            public void callbackError(String error) {
                Log.w(LOG_TAG, "POST failed: " + error);
                listener.onError();
            }
        }));
    }

    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Bytes are gathered whole and decoded as UTF-8 only at the end, so a character split
        // across two 4096-byte reads still decodes correctly. The stream is left open for the
        // caller to close.
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    // ---------------- the game's Activity events, handed to the registered plugin ----------------

    public static void setActivityCallback(IActivityCallback callback) {
        // Only one callback is held: setting another replaces it, and null stops forwarding.
        sActivityCallback = callback;
    }

    public static void onCreate(Bundle savedInstanceState) {
        // Reading the field once into a local stops a concurrent set to null, between the check
        // and the call, from throwing.
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onCreate(savedInstanceState);
        }
    }

    public static void onStart() {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onStart();
        }
    }

    public static void onRestart() {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onRestart();
        }
    }

    public static void onResume() {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onResume();
        }
    }

    public static void onPause() {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onPause();
        }
    }

    public static void onStop() {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onStop();
        }
    }

    public static void onDestroy() {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            // Neither the Activity nor this callback is cleared here; both stay until init or
            // setActivityCallback changes them.
            cb.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            // Arguments are passed through unchanged; nothing here decides which request codes
            // belong to which plugin.
            cb.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void onBackPressed() {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onBackPressed();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onConfigurationChanged(newConfig);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            cb.onSaveInstanceState(outState);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        IActivityCallback cb = sActivityCallback;
        if (cb != null) {
            // Like every event method here, this does nothing while no callback is set.
            cb.onWindowFocusChanged(hasFocus);
        }
    }
}
