// Stand-in for Huawei's consent ad provider entry (the Consent stand-in lists none).
package com.huawei.hms.ads.consent.bean;

public class AdProvider {
}
