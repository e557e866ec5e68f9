/*
 * Holds plugin settings in static tables that loadSettings fills from the assets JSON: developer
 * info, each plugin class's id and name, and each server name's login and order paths, plus one
 * base url. Login and order urls are the base url followed by the path. So setServerBaseUrl
 * redirects both until the next load.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The plugins' settings, read from one assets file when the framework starts.
 */
public class Wrapper {

    private static final String LOG_TAG = "Wrapper";
    /**
     * Expected shape: a developer_info object, plugins mapping class name to id and name, servers
     * mapping name to login_path and order_path, and server_base_url.
     */
    public static final String SETTINGS_FILE = "plugin_settings.json";

    private static final Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();
    private static final Hashtable<String, String> sPluginIds = new Hashtable<String, String>();
    private static final Hashtable<String, String> sPluginNames = new Hashtable<String, String>();
    private static final Hashtable<String, String> sLoginPaths = new Hashtable<String, String>();
    private static final Hashtable<String, String> sOrderPaths = new Hashtable<String, String>();
    private static volatile String sServerBaseUrl = "";

    /**
     * Replaces the settings with those of the assets file; a missing or broken file leaves them empty.
     */
    static synchronized void loadSettings(Context context) {
        // Clearing first means keys from an earlier load never survive a reload. The method is
        // synchronized so two loads don't interleave, while the getters rely on Hashtable's own
        // per-call locking.
        sDeveloperInfo.clear();
        sPluginIds.clear();
        sPluginNames.clear();
        sLoginPaths.clear();
        sOrderPaths.clear();
        sServerBaseUrl = "";
        try {
            InputStream in = context.getAssets().open(SETTINGS_FILE);
            JSONObject settings = new JSONObject(PluginWrapper.readAll(in));
            in.close();
            JSONObject dev = settings.optJSONObject("developer_info");
            if (dev != null) {
                for (Iterator<String> it = dev.keys(); it.hasNext(); ) {
                    String key = it.next();
                    sDeveloperInfo.put(key, dev.optString(key));
                }
            }
            JSONObject plugins = settings.optJSONObject("plugins");
            if (plugins != null) {
                for (Iterator<String> it = plugins.keys(); it.hasNext(); ) {
                    String className = it.next();
                    // An entry that isn't an object throws here and stops the load, keeping what
                    // earlier entries already added.
                    JSONObject plugin = plugins.getJSONObject(className);
                    sPluginIds.put(className, plugin.optString("id"));
                    sPluginNames.put(className, plugin.optString("name"));
                }
            }
            JSONObject servers = settings.optJSONObject("servers");
            if (servers != null) {
                for (Iterator<String> it = servers.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONObject server = servers.getJSONObject(name);
                    sLoginPaths.put(name, server.optString("login_path"));
                    sOrderPaths.put(name, server.optString("order_path"));
                }
            }
            // When server_base_url is absent this reads as "", so the urls are just the bare
            // paths.
            sServerBaseUrl = settings.optString("server_base_url");
            Log.d(LOG_TAG, "settings loaded: " + sDeveloperInfo + " plugins " + sPluginIds.keySet() + " server " + sServerBaseUrl);
        } catch (Exception e) {
            Log.e(LOG_TAG, "loading " + SETTINGS_FILE + " failed", e);
        }
    }

    /**
     * The developer info every plugin constructor reads; the table itself, so a caller may change
     * an entry.
     */
    public static Hashtable<String, String> getDeveloperInfo() {
        // loadSettings clears and refills this same table, so a held reference sees each reload.
        return sDeveloperInfo;
    }

    /** Points the login and order urls at another server, e.g. "http://127.0.0.1:PORT". */
    public static void setServerBaseUrl(String baseUrl) {
        // Replaced again by the next loadSettings.
        sServerBaseUrl = baseUrl;
    }

    /** The login server url for a plugin name, "" when the settings name none. */
    public static String getSDKParm_r_login_url(String pluginName) {
        return serverUrl(sLoginPaths, pluginName);
    }

    /** The order url for a plugin name, "" when the settings name none. */
    public static String getSDKParm_r_order_url(String pluginName) {
        return serverUrl(sOrderPaths, pluginName);
    }

    private static String serverUrl(Hashtable<String, String> paths, String pluginName) {
        String path = pluginName == null ? null : paths.get(pluginName);
        // A null name, an unknown name and an empty path all give "".
        if (path == null || path.isEmpty()) {
            Log.w(LOG_TAG, "no server url for plugin name " + pluginName);
            return "";
        }
        return sServerBaseUrl + path;
    }

    static String getPluginId(String className) {
        String id = className == null ? null : sPluginIds.get(className);
        // An unknown or null class name gives "" rather than null.
        return id == null ? "" : id;
    }

    static String getPluginName(String className) {
        String name = className == null ? null : sPluginNames.get(className);
        return name == null ? "" : name;
    }
}
