package com.fyber.inneractive.sdk.external;

import android.util.Log;

/** Stand-in for Fyber's ad manager: keeps the consent values and logs them. */
public class InneractiveAdManager {
    static Boolean gdprConsent;
    static String gdprConsentString;
    static String usPrivacyString;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
        Log.d("Fyber", "GDPR consent " + consent);
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
        Log.d("Fyber", "GDPR consent string " + consentString);
    }

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
        Log.d("Fyber", "US privacy string " + privacyString);
    }
}
