/*
 * Application base that runs the RiverSDK application setup, then installs MultiDex so classes in
 * secondary dex files can load.
 */
package com.peltetra.framework;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class RSDK37Application extends RiverSDKApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
