package com.lanrato.riversdk.core.net;

import android.content.Context;

import java.util.Map;

/**
 * One network request: target url, params, file (dir/name for download, path and part name for
 * upload), loading flag and the callback. Setters return this.
 */
public class NetMessage {

    private String url;
    private Map<String, String> params;
    private String filePath;
    private String fileName;
    private Context context;
    private boolean showLoading;
    private NetCallback callback;

    public NetMessage() {
    }

    public NetMessage(String url, Map<String, String> params, NetCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public NetMessage setUrl(String url) {
        this.url = url;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public NetMessage setParams(Map<String, String> params) {
        this.params = params;
        return this;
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

    public NetMessage setContext(Context context) {
        this.context = context;
        return this;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public NetMessage setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public NetCallback getCallback() {
        return callback;
    }

    public NetMessage setCallback(NetCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public String toString() {
        return "NetMessage{url=" + url + ", params=" + params + ", filePath=" + filePath
                + ", fileName=" + fileName + ", showLoading=" + showLoading + "}";
    }
}
