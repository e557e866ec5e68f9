package com.peltetra.framework.java;

import com.peltetra.framework.UserWrapper;

/**
 * Custom-function results of the user plugin; the same channel as UserWrapper.onCustomFunctionResult.
 */
public class RSDKUser {

    public static void onCustomFunctionCallBack(String key, String value) {
        UserWrapper.onCustomFunctionResult(null, key, value);
    }
}
