package com.lanrato.riversdk.platform;

/**
 * Marker for a third-party platform's API (login and the like).
 */
public interface PlatformApi {
}
