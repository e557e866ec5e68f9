// Stand-in for a UMP consent form: shows once; showing records it on the consent information (status
// OBTAINED); the dismissal is reported on the main looper.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation info;
    private boolean used;

    ConsentForm(ConsentInformation info) {
        this.info = info;
    }

    public synchronized void show(Activity activity, final OnConsentFormDismissedListener listener) {
        final FormError error = used ? new FormError(3, "The form was already shown.") : null;
        if (!used) {
            used = true;
            info.formShown();
        }
        ConsentInformation.post(() -> listener.onConsentFormDismissed(error));
    }
}
