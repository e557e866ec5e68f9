package com.peltetra.Util;

/**
 * Answer of a framework HTTP request, delivered on the main thread.
 */
public interface SdkHttpListener {
    /** HTTP 200 with the response body. */
    void onResponse(String response);

    /** Any other status, or the request failed. */
    void onError();
}
