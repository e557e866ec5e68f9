// Stand-in for Huawei's global ad request options: the non-personalised-ad flag (0 = personalised).
package com.huawei.hms.ads;

/**
 * Keeps only the non-personalised flag; Huawei's class holds further request options too.
 */
public class RequestOptions {
    private final int nonPersonalizedAd;

    RequestOptions(int nonPersonalizedAd) {
        this.nonPersonalizedAd = nonPersonalizedAd;
    }

    public int getNonPersonalizedAd() {
        return nonPersonalizedAd;
    }

    public Builder toBuilder() {
        return new Builder().setNonPersonalizedAd(nonPersonalizedAd);
    }

    public static class Builder {
        private int nonPersonalizedAd;

        public Builder setNonPersonalizedAd(int value) {
            nonPersonalizedAd = value;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(nonPersonalizedAd);
        }
    }
}
