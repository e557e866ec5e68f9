/*
 * Application that runs RSDK37Application's setup first, then passes itself to
 * BuglyApplicationHandler.handler.
 */
package com.peltetra.framework;

import com.pttracker.crashsight.BuglyApplicationHandler;

public class BaseApplication extends RSDK37Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BuglyApplicationHandler.handler(this);
    }
}
