package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

    private static volatile Activity sActivity;
    private static volatile ResultListener sListener;
    private static volatile IActivityCallback sActivityCallback;

    /**
     * Starts the framework with the game's Activity and loads the settings; call before any plugin
     * is built.
     */
    public static void init(Activity activity) {
        sActivity = activity;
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
        String fullName = className.indexOf('.') < 0 ? PluginWrapper.class.getPackage().getName() + "." + className : className;
        try {
            return Class.forName(fullName).getConstructor(Context.class).newInstance(sActivity);
        } catch (Exception e) {
            Log.e(LOG_TAG, "loadPlugin(" + fullName + ") failed", e);
            return null;
        }
    }

    public static String getSuportPluginId(String className) {
        return Wrapper.getPluginId(className);
    }

    public static String getSuportPluginname(String className) {
        return Wrapper.getPluginName(className);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnMainThread(runnable);
        }
    }

    public static void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void deliverActionResult(final String kind, final int code, final String msg) {
        Log.d(LOG_TAG, "actionResult " + kind + " " + code + " " + msg);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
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
     * POSTs params as a form on a background thread; the answer comes on the main thread:
     * onResponse(body) for HTTP 200, onError() otherwise.
     */
    static void postForm(final String url, final Map<String, String> params, final SdkHttpListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection conn = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        body = readAll(in);
                        in.close();
                    } else {
                        Log.w(LOG_TAG, "POST " + url + " -> HTTP " + conn.getResponseCode());
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "POST " + url + " failed", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String response = body;
                postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            listener.onResponse(response);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        }, "plugin-http");
        thread.setDaemon(true);
        thread.start();
    }

    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    // ---------------- the game's Activity events, handed to the registered plugin ----------------

    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallback = callback;
    }

    public static void onCreate(Bundle savedInstanceState) {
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
            cb.onWindowFocusChanged(hasFocus);
        }
    }
}
