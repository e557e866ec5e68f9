/*
 * Routes network requests by kind. The constructor builds one handler for each of the four Kind
 * values and gives each handler this proxy. request looks up the handler for a kind and passes the
 * message on. The HTTP client is fixed at construction and stays readable to anyone holding the
 * proxy.
 */
package com.lanrato.riversdk.proxy;

import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlus;
import com.lanrato.riversdk.request.AsyncGetHandler;
import com.lanrato.riversdk.request.AsyncPostHandler;
import com.lanrato.riversdk.request.DownloadHandler;
import com.lanrato.riversdk.request.RequestHandler;
import com.lanrato.riversdk.request.UploadHandler;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the shared HTTP client and one handler per request kind, and routes each message to its
 * handler.
 */
public class RequestProxy {

    public enum Kind {
        GET,
        POST,
        DOWNLOAD,
        UPLOAD
    }

    private final OkHttpPlus httpClient;
    /**
     * EnumMap keeps one entry per Kind, and the constructor fills all four.
     */
    private final Map<Kind, RequestHandler> handlers = new EnumMap<>(Kind.class);

    public RequestProxy() {
        this(new OkHttpPlus());
    }

    public RequestProxy(OkHttpPlus httpClient) {
        this.httpClient = httpClient;
        handlers.put(Kind.GET, new AsyncGetHandler(this));
        handlers.put(Kind.POST, new AsyncPostHandler(this));
        handlers.put(Kind.DOWNLOAD, new DownloadHandler(this));
        handlers.put(Kind.UPLOAD, new UploadHandler(this));
    }

    public OkHttpPlus getHttpClient() {
        return httpClient;
    }

    public void request(Kind kind, NetMessage message) {
        // A null kind finds no handler here, and the call throws NullPointerException.
        handlers.get(kind).execute(message);
    }
}
