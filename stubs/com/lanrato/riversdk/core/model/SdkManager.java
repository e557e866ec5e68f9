// Stand-in for the publisher SDK's manager: reports the store platform the build runs on, Google Play
// unless a test sets another.
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    private static volatile PlatformInfo.Platform sPlatform = PlatformInfo.Platform.GOOGLEPLAY;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public static void setPlatform(PlatformInfo.Platform platform) {
        sPlatform = platform == null ? PlatformInfo.Platform.GOOGLEPLAY : platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return sPlatform;
    }
}
