// Stand-in for Huawei's consent status values.
package com.huawei.hms.ads.consent.constant;

public enum ConsentStatus { PERSONALIZED, NON_PERSONALIZED, UNKNOWN }
