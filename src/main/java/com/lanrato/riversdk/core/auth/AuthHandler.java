/*
 * Abstract sign-in contract that each platform implements; it holds no state or logic itself.
 * Callers pass a PlatformInfo.Config carrying the platform's appId. Results come back only through
 * AuthResultListener, since every method returns void.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.r1.callback.AuthResultListener;

/**
 * A platform's sign-in: set up once, then auth calls that answer through the listener.
 */
public abstract class AuthHandler {

    public abstract void init(Context context);

    /**
     * This init variant reports its outcome as an Integer through the listener, while the
     * one-argument init takes neither a config nor a listener.
     */
    public abstract void init(Context context, PlatformInfo.Config config, AuthResultListener<Integer> listener);

    public abstract void auth(Activity activity, PlatformInfo.Config config, int authType, AuthResultListener<Bundle> listener);

    /**
     * Takes the arguments of the overload above plus an extra Bundle.
     */
    public abstract void auth(Activity activity, PlatformInfo.Config config, int authType, Bundle extra, AuthResultListener<Bundle> listener);

    /**
     * Has the same parameters as Activity.onActivityResult, so an activity's result can be handed
     * on to the handler.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void dispose(Context context);

    public abstract String getName();
}
