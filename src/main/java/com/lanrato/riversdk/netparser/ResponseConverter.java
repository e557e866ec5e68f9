package com.lanrato.riversdk.netparser;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Turns a response body into the result type a ResultCallback receives.
 */
public interface ResponseConverter<T> {

    T convert(ResponseBody body) throws IOException;
}
