/*
 * Sends a NetMessage as an asynchronous GET. A valid message is queued on the HTTP client with its
 * params and with its URL as the tag, and a Task built from the message receives the response. An
 * invalid message is reported through fail, which reaches the message callback's error path.
 */
package com.lanrato.riversdk.request;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.proxy.RequestProxy;

/**
 * 异步Get请求
 */
public class AsyncGetHandler extends RequestHandler {
    private static final String TAG = "AsyncGetRequest";

    public AsyncGetHandler(RequestProxy requestProxy) {
        super(requestProxy);
    }

    @Override
    public void execute(final NetMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        if(isValid(message)){
            Task task = new Task(TAG,message);
            httpClient.get().url(message.getUrl())
                    .tag(message.getUrl()).params(message.getParams()).enqueue(task);
        }else{
            LogHelper.e(TAG,"invalid netMessage!!!!!");
            fail(message,"invalid netMessage");
        }
    }
}
