// Stand-in for Huawei's ad request parameters: an empty request (the global RequestOptions apply).
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
