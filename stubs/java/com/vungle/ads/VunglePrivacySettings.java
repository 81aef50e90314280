package com.vungle.ads;

import android.util.Log;

/** Stand-in for Vungle's privacy settings: keeps the GDPR and CCPA values and logs them. */
public class VunglePrivacySettings {
    static Boolean gdprConsent;
    static String gdprConsentVersion;
    static Boolean ccpaOptOut;

    public static void setGDPRStatus(boolean consent, String consentMessageVersion) {
        gdprConsent = consent;
        gdprConsentVersion = consentMessageVersion;
        Log.d("Vungle", "GDPR status " + consent + " " + consentMessageVersion);
    }

    public static void setCCPAStatus(boolean optOut) {
        ccpaOptOut = optOut;
        Log.d("Vungle", "CCPA status " + optOut);
    }
}
