/*
 * Builds a two-handler chain a→b whose handlers log their name when asked for a result and "-name"
 * when skipping, then checks the trace for each code and result pair. Codes 10000 and 10001 bypass
 * resolution: the first goes straight to the callback, the second skips every handler. Result 1
 * stops the chain and calls back. Result 0 skips to the next handler, with the callback after the
 * last skip. Any other value, such as 7, stops without a callback.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.chain.Event;
import com.lanrato.riversdk.chain.EventHandler;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EventChainTest extends SdkTest {
    private final StringBuilder trace = new StringBuilder();

    private class H extends EventHandler {
        final String name;
        final int result;

        H(String name, int result, EventHandler next) {
            super(RuntimeEnvironment.getApplication(), next);
            this.name = name;
            this.result = result;
        }

        @Override
        protected int resolveResult(Event event) {
            trace.append(name);
            return result;
        }

        @Override
        protected void skip(Event event) {
            trace.append("-" + name);
            super.skip(event);
        }
    }

    private String run(int code, int first, int last) {
        trace.setLength(0);
        new H("a", first, new H("b", last, null)).dispatch(new Event(code, new Event.EventCallbackInfo(
                (status, params) -> trace.append(" cb" + status + params.get("k")), 3, Collections.singletonMap("k", "v"))));
        return trace.toString();
    }

    @Test
    public void chainRoutesByCodeAndResult() {
        assertEquals(" cb3v", run(10000, 1, 1));
        assertEquals("-a-b cb3v", run(10001, 1, 1));
        assertEquals("a-ab cb3v", run(0, 0, 1));
        assertEquals("a cb3v", run(0, 1, 0));
        assertEquals("a-ab-b cb3v", run(0, 0, 0));
        assertEquals("a", run(0, 7, 1));
    }
}
