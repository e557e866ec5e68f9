/*
 * Forwards game analytics events to RiverSDKApi by turning the map of event fields into the SDK
 * call that matches each event id. The constructor stores the given context, cast to Activity, and
 * the instance itself in static fields, so the most recently constructed instance's context is the
 * one all later reports use. It then passes the developer info from Wrapper to
 * configDeveloperInfo, whose body is empty. Only the two-argument logEvent does any work; the
 * other interface methods are empty or return null.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lanrato.riversdk.core.RiverSDKApi;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsSq37games implements InterfaceAnalytics {
    private static final String TAG = AnalyticsSq37games.class.getSimpleName();
    /**
     * Static, so it is shared by all instances and overwritten on each construction; logEvent
     * casts it back to Activity for the SDK calls.
     */
    private static Context mContext = null;
    private static InterfaceAnalytics mAnalyticsInterface = null;


    public AnalyticsSq37games(Context context) {
        // The caller must pass an Activity, because any other Context makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
        mAnalyticsInterface = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {

    }

    public void logEvent(String eventId, Hashtable<String, String> events) {
        Log.d(TAG, "logEvent(String, Hashtable) invoked!");
        Log.d(TAG, "eventId = " + eventId);
        Log.d(TAG, "events = " + events);
        //信息收集
        String ROLE_ID = events.get("game_user_id");
        String ROLE_NAME = events.get("game_user_name");
        String ROLE_LEVEL = events.get("level");
        String SRV_ID = events.get("server_id");
        String SRV_NAME = events.get("server_name");

        // Ids that match none of the four branches, such as "purchase", fall through and do
        // nothing.
        if (eventId.equals("completed_login")) {
            // Login sends the server and role as a Bundle, with the level passed as the string
            // read from the map.
            Bundle roleData = new Bundle();
            roleData.putString("serverCode", SRV_ID);
            roleData.putString("roleId", ROLE_ID);
            roleData.putString("roleName", ROLE_NAME);
            roleData.putString("roleLevel", ROLE_LEVEL);
            Log.d(TAG, " login logEvent ");
            RiverSDKApi.getInstance().sqSDKReportServerCode((Activity) mContext, roleData);
        } else if (eventId.equals("completed_registration")) {
            Log.d(TAG, " register logEvent ");
            // Registration passes only the server id, role id and role name; the level is not
            // sent.
            RiverSDKApi.getInstance().sqSDKReportCreateCharacterCode((Activity) mContext, SRV_ID, ROLE_ID, ROLE_NAME);
        } else if (eventId.equals("user_update")) {
            // role updates are not reported
        } else if ("custom".equals(eventId)) {
            String event_custom = events.get("custom_event_name");
            Log.d(TAG, "EVENT_NAME_CUSTOM start! ==== EVENT_PARAM_CUSTOM_EVENT===>" + event_custom);
            //发送自定义事件
            try {
                // custom_event_name holds a JSON object as text, so
                // {"eventName":"buy","eventKey":"item","eventValue":"3"} becomes
                // sqSDKTrackGameEvent("buy","item","3"); optString gives an empty string for any
                // absent key.
                JSONObject mJsonObject = new JSONObject(event_custom);
                String eventName = mJsonObject.optString("eventName");
                Log.d(TAG, "EVENT_NAME_CUSTOM  eventName ===>" + eventName);
                String eventKey = mJsonObject.optString("eventKey");
                String eventValue = mJsonObject.optString("eventValue");
                RiverSDKApi.getInstance().sqSDKTrackGameEvent(eventName, eventKey, eventValue);
                Log.d(TAG, "EVENT_NAME_CUSTOM end! ==== ");
            } catch (JSONException e) {
                // When the text is not a JSON object, the stack trace is printed and no custom
                // event is sent.
                e.printStackTrace();
            }
        }
    }

    public void logEvent(String eventId) {

    }

    public void logTimedEventBegin(String eventId) {

    }

    public void logTimedEventEnd(String eventId) {

    }

    public void logError(String errorId, String message) {

    }

    public void setCaptureUncaughtException(boolean enabled) {

    }

    public void setSessionContinueMillis(int milliseconds) {

    }

    public void startSession() {

    }

    public void stopSession() {

    }

    public void setDebugMode(boolean enabled) {

    }

    public String getPluginId() {
        return null;
    }

    public String getPluginVersion() {
        return null;
    }

    public String getSDKVersion() {
        return null;
    }

    /**
     * Logs at error level with the exception attached, and also prints its stack trace to standard
     * error.
     */
    private void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

}
