package com.lanrato.riversdk.ads.monetization.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    /**
     * A new instance of the named class through its no-arg constructor, or null when the class is
     * missing or can't be made.
     */
    public static Object getObject(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            LogHelper.e(TAG, "can't create " + className + ": " + t);
            return null;
        }
    }
}
