package com.lanrato.riversdk.core.callback;

/**
 * Result of a platform login (LoginApi.login / loginWithAccount).
 */
public interface LoginCallback {
}
