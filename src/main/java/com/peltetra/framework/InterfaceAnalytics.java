/*
 * Analytics plugin that logs an event by id with string parameters.
 */
package com.peltetra.framework;

import java.util.Hashtable;

/**
 * An analytics plugin.
 */
public interface InterfaceAnalytics {
    void logEvent(String eventId, Hashtable<String, String> params);
}
