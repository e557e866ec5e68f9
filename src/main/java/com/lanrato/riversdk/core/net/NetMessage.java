/*
 * Carries one request's inputs from the caller to a BaseRequest handler. The url, params and
 * callback are fixed at construction. File, context and loading options are set afterwards.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import java.util.Map;

/**
 * One network request: target url, params, file (dir/name for download, path and part name for
 * upload), loading flag and the callback. Setters return this.
 */
public class NetMessage {

    /**
     * Together with callback, required by BaseRequest.isValid. BaseRequest.Task also uses it as
     * the loading dialog's key and in its log lines.
     */
    private String url;
    private Map<String, String> params;
    private String filePath;
    private String fileName;
    /**
     * A dialog is shown only when showLoading is true and this is an Activity that is not
     * finishing; any other context silently skips it.
     */
    private Context context;
    private boolean showLoading;
    /**
     * Has no setter. Task passes the body text to callbackSuccess and error text to callbackError.
     */
    private NetCallback callback;

    public NetMessage(String url, Map<String, String> params, NetCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getFilePath() {
        return filePath;
    }

    public NetMessage setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public NetMessage setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public NetMessage setContext(Context context) {
        this.context = context;
        return this;
    }

    public NetMessage setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public NetCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // Leaves out context and callback.
        return "NetMessage{url=" + url + ", params=" + params + ", filePath=" + filePath
                + ", fileName=" + fileName + ", showLoading=" + showLoading + "}";
    }
}
