// Stand-in for Huawei's consent store (one per process): keeps the status the app set (UNKNOWN until
// then); an update reports it on the main looper, consent being needed while it is UNKNOWN.
package com.huawei.hms.ads.consent.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.consent.bean.AdProvider;
import com.huawei.hms.ads.consent.constant.ConsentStatus;

import java.util.Collections;

public class Consent {
    private static Consent sInstance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized Consent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Consent();
        }
        return sInstance;
    }

    public synchronized void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }

    public synchronized void requestConsentUpdate(final ConsentUpdateListener listener) {
        final ConsentStatus current = status;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onSuccess(current, current == ConsentStatus.UNKNOWN, Collections.<AdProvider>emptyList()));
    }

    /** Test hook: back to a fresh process. */
    public static synchronized void reset() {
        sInstance = null;
    }
}
