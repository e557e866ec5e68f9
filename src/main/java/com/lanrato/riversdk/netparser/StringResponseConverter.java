package com.lanrato.riversdk.netparser;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * The body as text (charset from the response, UTF-8 by default).
 */
public class StringResponseConverter implements ResponseConverter<String> {

    @Override
    public String convert(ResponseBody body) throws IOException {
        return body.string();
    }
}
