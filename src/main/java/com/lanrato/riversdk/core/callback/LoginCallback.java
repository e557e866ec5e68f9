package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Result of a platform login: the account's params, or a failure code and message.
 */
public interface LoginCallback {

    void onSuccess(Map<String, String> params);

    void onFailure(int code, String msg);
}
