package com.lanrato.riversdk.component.core.model;

public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY,
        HUAWEI
    }

    /**
     * A platform's settings; appId is its client id.
     */
    public static class Config {
        public String appId;

        public Config(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }
}
