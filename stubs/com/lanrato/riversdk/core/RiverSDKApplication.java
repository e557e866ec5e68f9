// Stand-in for the publisher SDK's Application: its setup only records the application it ran for.
package com.lanrato.riversdk.core;

import android.app.Application;

public class RiverSDKApplication extends Application {
    private static volatile Application sSetupApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sSetupApp = this;
    }

    public static Application getSetupApplication() {
        return sSetupApp;
    }
}
