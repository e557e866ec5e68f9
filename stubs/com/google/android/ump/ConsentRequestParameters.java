// Stand-in for UMP's consent request parameters: carries the under-age-of-consent tag.
package com.google.android.ump;

public class ConsentRequestParameters {
    final boolean tagForUnderAgeOfConsent;

    ConsentRequestParameters(boolean tag) {
        tagForUnderAgeOfConsent = tag;
    }

    /**
     * Unlike UMP's builder, this one has no debug settings.
     */
    public static class Builder {
        private boolean tag;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            this.tag = tag;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tag);
        }
    }
}
