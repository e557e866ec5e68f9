package com.lanrato.riversdk.netcallback;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.netparser.ResponseConverter;

/**
 * Callback of a request whose body is converted to T. Every method runs on the main thread.
 */
public abstract class ResultCallback<T> {

    private final ResponseConverter<T> converter;

    public ResultCallback(ResponseConverter<T> converter) {
        this.converter = converter;
    }

    public ResponseConverter<T> getConverter() {
        return converter;
    }

    public abstract void onUIStart();

    public abstract void onUIFinish();

    public abstract void onUIProgress(Progress progress);

    public abstract void onFailure(Throwable e);

    public abstract void onSuccess(int code, T result);
}
