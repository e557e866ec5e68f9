/*
 * The login server's answer held as plain fields, defaulting to empty strings and an empty list,
 * and turned back into JSON by toString.
 */
package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A successful answer of the login server.
 */
public class LoginCallbackDataInfo {
    public String pid = "";
    public String pid_prefix = "";
    public String user_type = "";
    /** A JSON array, kept as a string. */
    public String bind_list = "[]";
    public String token = "";

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("pid", pid);
            json.put("pid_prefix", pid_prefix);
            json.put("user_type", user_type);
            // bind_list goes in as a string, so the output holds "bind_list":"[]" rather than a
            // nested array.
            json.put("bind_list", bind_list);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
