/*
 * Base for the request handlers. Each subclass implements execute for one kind of NetMessage and
 * reports errors through fail.
 */
package com.lanrato.riversdk.request;

import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.proxy.RequestProxy;
import com.lanrato.riversdk.netrequest.BaseRequest;

public abstract class RequestHandler extends BaseRequest {

    public RequestHandler(RequestProxy requestProxy) {
        super(requestProxy);
    }

    public abstract void execute(NetMessage msg);

    /**
     * Does nothing when the message or its callback is null.
     */
    protected void fail(NetMessage msg, String desc){
        if(msg!=null&&msg.getCallback()!=null){
            msg.getCallback().callbackError(desc);
        }
    }


}
