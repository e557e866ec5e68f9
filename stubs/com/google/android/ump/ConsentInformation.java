// Stand-in for UMP's consent information (one per process): UNKNOWN until an update, which decides from
// the device region (EEA or UK -> REQUIRED with a form, unless already OBTAINED; elsewhere NOT_REQUIRED,
// no form). A shown form sets OBTAINED. Callbacks are posted to the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final List<String> EEA_UK = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB");

    /**
     * Kept only in memory here, so each process starts at UNKNOWN; the real UMP SDK keeps the last
     * status across launches.
     */
    private int status = ConsentStatus.UNKNOWN;
    private boolean formAvailable;
    int formsShown;

    public synchronized void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                      final OnConsentInfoUpdateSuccessListener success,
                                                      final OnConsentInfoUpdateFailureListener failure) {
        if (activity == null || activity.isFinishing()) {
            post(() -> failure.onConsentInfoUpdateFailure(new FormError(3, "Activity is not usable.")));
            return;
        }
        // This stub takes the region from the device locale's country, while the real UMP SDK gets
        // it from a request to Google's servers.
        formAvailable = EEA_UK.contains(Locale.getDefault().getCountry());
        if (!formAvailable || status != ConsentStatus.OBTAINED) {
            status = formAvailable ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        Log.d("ConsentInformation", "status " + status + ", under age " + params.tagForUnderAgeOfConsent);
        post(() -> success.onConsentInfoUpdateSuccess());
    }

    public synchronized boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public synchronized boolean canRequestAds() {
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public synchronized int getConsentStatus() {
        return status;
    }

    synchronized void formShown() {
        formsShown++;
        status = ConsentStatus.OBTAINED;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
