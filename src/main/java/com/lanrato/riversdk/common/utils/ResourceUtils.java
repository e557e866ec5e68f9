package com.lanrato.riversdk.common.utils;

import android.content.Context;

public class ResourceUtils {

    /**
     * The app's string resource of this name, or "" when the context is null or no such string
     * exists.
     */
    public static String getString(Context context, String name) {
        if (context == null || StringUtils.isEmpty(name)) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }
}
