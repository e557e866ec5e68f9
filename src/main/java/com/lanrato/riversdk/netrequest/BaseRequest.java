package com.lanrato.riversdk.netrequest;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlus;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.netcallback.ResultCallback;
import com.lanrato.riversdk.netparser.StringResponseConverter;
import com.lanrato.riversdk.proxy.RequestProxy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the request handlers: the shared client, message checks, loading keys and error
 * reporting.
 */
public abstract class BaseRequest {

    private static final String TAG = "BaseRequest";

    protected OkHttpPlus httpClient;

    /** Keys (urls) whose loading indicator is up; no UI is drawn. */
    private final Set<String> loadingKeys = Collections.synchronizedSet(new HashSet<String>());

    public BaseRequest(RequestProxy requestProxy) {
        this.httpClient = requestProxy.getHttpClient();
    }

    /**
     * A message can be sent when it has a url and a callback.
     */
    public boolean isValid(NetMessage message) {
        return message != null && StringUtils.isNotEmpty(message.getUrl()) && message.getCallback() != null;
    }

    public void showLoading(Context context, String key) {
        LogHelper.d(TAG, "showLoading " + key);
        loadingKeys.add(key);
    }

    public void hideLoading(String key) {
        LogHelper.d(TAG, "hideLoading " + key);
        loadingKeys.remove(key);
    }

    /**
     * Reports the error's message (or the error itself when it has none) to the message callback.
     */
    public void onRequestError(NetMessage message, Throwable e) {
        if (message == null || message.getCallback() == null) {
            return;
        }
        String desc = e == null ? "unknown error" : (e.getMessage() != null ? e.getMessage() : e.toString());
        message.getCallback().callbackError(desc);
    }

    /**
     * Hands a text response body to the message callback, errors to onRequestError.
     */
    protected class Task extends ResultCallback<String> {
        private final String tag;
        private final NetMessage message;

        public Task(String tag, NetMessage message) {
            super(new StringResponseConverter());
            this.tag = tag;
            this.message = message;
        }

        @Override
        public void onUIStart() {
            if (message.isShowLoading()) {
                showLoading(message.getContext(), message.getUrl());
            }
        }

        @Override
        public void onUIFinish() {
            if (message.isShowLoading()) {
                hideLoading(message.getUrl());
            }
        }

        @Override
        public void onUIProgress(Progress progress) {
            LogHelper.d(tag, "progress " + progress.getCurrentBytes() + "/" + progress.getTotalBytes());
        }

        @Override
        public void onFailure(Throwable e) {
            LogHelper.e(tag, "url=" + message.getUrl() + " failed: " + e);
            onRequestError(message, e);
        }

        @Override
        public void onSuccess(int code, String result) {
            LogHelper.d(tag, "url=" + message.getUrl() + " code=" + code + " result=" + result);
            try {
                message.getCallback().callbackSuccess(result);
            } catch (ClassCastException e) {
                onFailure(e);
            }
        }
    }
}
