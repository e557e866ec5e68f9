package com.lanrato.riversdk.ads.monetization.adapter;

import android.os.Bundle;

/**
 * Settings an ad adapter is started and loaded with.
 */
public interface IncreaseAdapterParameters {

    String getProviderName();

    String getAdUnitId();

    String getConsentString();

    Bundle getExtraParameters();

    Bundle getCustomParameters();

    Boolean hasUserConsent();
}
