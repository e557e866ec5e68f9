// Stand-in for UMP's entry point: one consent information per process; a form loads only when the last
// update found one; load-and-show shows it only while consent is REQUIRED.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static ConsentInformation sInfo;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (sInfo == null) {
            sInfo = new ConsentInformation();
        }
        return sInfo;
    }

    public static void loadConsentForm(Activity activity, final OnConsentFormLoadSuccessListener success,
                                       final OnConsentFormLoadFailureListener failure) {
        final ConsentInformation info = getConsentInformation(activity);
        final boolean available = info.isConsentFormAvailable();
        ConsentInformation.post(() -> {
            if (available) success.onConsentFormLoadSuccess(new ConsentForm(info));
            else failure.onConsentFormLoadFailure(new FormError(1, "No available form can be built."));
        });
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.isConsentFormAvailable() && info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            new ConsentForm(info).show(activity, listener);
            return;
        }
        ConsentInformation.post(() -> listener.onConsentFormDismissed(null));
    }

    /** Test hook: consent forms shown in this process. */
    public static synchronized int getFormsShown() {
        return sInfo == null ? 0 : sInfo.formsShown;
    }

    /** Test hook: a fresh process. */
    public static synchronized void reset() {
        sInfo = null;
    }
}
