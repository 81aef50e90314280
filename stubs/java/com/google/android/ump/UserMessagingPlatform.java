package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the consent SDK's entry point: one consent state per process; the consent form is
 * shown only when consent is required, and the user consents there.
 */
public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        consentInformation.setContext(context);
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // No form appears: REQUIRED turns OBTAINED at once, whereas with the UMP SDK the user
            // chooses and may decline.
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                Log.d("UMP", "consent form shown: the user consents");
                consentInformation.setStatus(ConsentInformation.ConsentStatus.OBTAINED,
                        ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("UMP", "privacy options form shown");
            listener.onConsentFormDismissed(null);
        });
    }
}
