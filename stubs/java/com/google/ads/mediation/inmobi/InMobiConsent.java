package com.google.ads.mediation.inmobi;

import android.util.Log;

import org.json.JSONObject;

/** Stand-in for InMobi's consent settings: keeps the consent object and logs it. */
public class InMobiConsent {
    static JSONObject consent;

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
        Log.d("InMobi", "consent " + consentObject);
    }
}
