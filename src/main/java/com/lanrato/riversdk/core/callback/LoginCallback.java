package com.lanrato.riversdk.core.callback;

/**
 * Result of a platform login (LoginApi.login / loginWithAccount); no caller here reads it yet.
 */
public interface LoginCallback {
}
