package com.lanrato.riversdk.core.tca.model;

/**
 * A tracked event that may set off actions: its type and name.
 */
public class Trigger {

    private final String eventType;
    private final String eventName;

    public Trigger(String eventType, String eventName) {
        this.eventType = eventType;
        this.eventName = eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }
}
