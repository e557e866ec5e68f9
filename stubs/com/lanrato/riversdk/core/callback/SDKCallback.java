// Stand-in for the publisher SDK's result callback: statusCode 1 = success, else failure with "msg".
package com.lanrato.riversdk.core.callback;

import java.util.Map;

public interface SDKCallback {
    void onResult(int statusCode, Map<String, String> params);
}
