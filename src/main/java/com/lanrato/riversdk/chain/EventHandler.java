/*
 * Implements a chain of handlers in which each handler holds the next one and decides, per event,
 * whether to pass the event on or finish it. Subclasses override resolveResult to return
 * RESULT_PASS or RESULT_HANDLE, and handleResult then forwards the event or fires its callback.
 * When the last handler passes an event, passToNext fires the callback itself, so a passed event
 * still ends in its callback at the tail of the chain.
 */
package com.lanrato.riversdk.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

public abstract class EventHandler {
    protected static final int RESULT_PASS = 0;
    protected static final int RESULT_HANDLE = 1;

    protected Context context;

    /**
     * Null marks the end of the chain. The field is final, so the order of the chain is fixed at
     * construction.
     */
    private final EventHandler next;

    public EventHandler(Context context, EventHandler next) {
        this.context = context;
        this.next = next;
    }

    /**
     * Fires the callback only when the event, its callback info and the callback are all non-null;
     * otherwise it does nothing.
     */
    private void handleCallback(Event event) {
        if (event != null && event.getCallbackInfo() != null && event.getCallbackInfo().getCallback() != null) {
            Event.EventCallbackInfo callbackInfo = event.getCallbackInfo();
            callbackInfo.getCallback().onResult(callbackInfo.getStatusCode(), callbackInfo.getParams());
        }
    }

    public final void dispatch(Event event) {
        // Code 10000 completes at once and 10001 is forwarded without consulting this handler;
        // every other code goes through resolveResult.
        switch (event.code) {
            case 10000:
                handleCallback(event);
                break;
            case 10001:
                skip(event);
                break;
            default:
                int result = resolveResult(event);
                handleResult(event, result);
                break;
        }
    }

    protected void skip(Event event) {
        passToNext(event);
    }

    protected void passToNext(Event event) {
        if (next != null) {
            next.dispatch(event);
            return;
        }

        handleCallback(event);
    }

    /**
     * Any value other than the two constants is only logged, so the event's callback never fires
     * for it.
     */
    protected void handleResult(Event event, int result) {
        if (result == RESULT_PASS) {
            skip(event);
        } else if (result == RESULT_HANDLE) {
            handleCallback(event);
        } else {
            LogHelper.e("Invalid result: " + result);
        }
    }

    /**
     * The default passes every event on; a subclass overrides this to claim events.
     */
    protected int resolveResult(Event event) {
        return RESULT_PASS;
    }
}
