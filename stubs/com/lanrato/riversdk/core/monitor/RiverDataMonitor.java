// Stand-in for the publisher SDK's data monitor: each monetization event is kept in TRACKED (a copy of
// its info) for tests to read instead of being sent.
package com.lanrato.riversdk.core.monitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiverDataMonitor {
    private static final RiverDataMonitor INSTANCE = new RiverDataMonitor();
    public static final List<Tracked> TRACKED = Collections.synchronizedList(new ArrayList<Tracked>());

    public static class Tracked {
        public final String type;
        public final String name;
        public final Map<String, Object> info;

        Tracked(String type, String name, Map<String, Object> info) {
            this.type = type;
            this.name = name;
            this.info = info;
        }
    }

    public static RiverDataMonitor getInstance() {
        return INSTANCE;
    }

    public void trackMonetizationEvent(String type, String name, Map<String, Object> info) {
        TRACKED.add(new Tracked(type, name, info == null ? null : new HashMap<>(info)));
    }
}
