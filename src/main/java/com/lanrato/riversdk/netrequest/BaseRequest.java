package com.lanrato.riversdk.netrequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlus;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.netcallback.ResultCallback;
import com.lanrato.riversdk.netparser.StringResponseConverter;
import com.lanrato.riversdk.proxy.RequestProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the request handlers: the shared client, message checks, loading dialogs and error
 * reporting.
 */
public abstract class BaseRequest {

    private static final String TAG = "BaseRequest";

    protected OkHttpPlus httpClient;

    /** Loading dialogs that are up, by key (url); touched on the main thread only. */
    private final Map<String, ProgressDialog> loadingDialogs = new HashMap<String, ProgressDialog>();

    public BaseRequest(RequestProxy requestProxy) {
        this.httpClient = requestProxy.getHttpClient();
    }

    /**
     * A message can be sent when it has a url and a callback.
     */
    public boolean isValid(NetMessage message) {
        return message != null && StringUtils.isNotEmpty(message.getUrl()) && message.getCallback() != null;
    }

    /**
     * Shows an indeterminate, non-cancelable progress dialog over an Activity that is not finishing,
     * kept under key.
     */
    public void showLoading(Context context, String key) {
        LogHelper.d(TAG, "showLoading " + key);
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        loadingDialogs.put(key, dialog);
    }

    public void hideLoading(String key) {
        LogHelper.d(TAG, "hideLoading " + key);
        ProgressDialog dialog = loadingDialogs.remove(key);
        if (dialog != null) {
            dialog.dismiss();
        }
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
