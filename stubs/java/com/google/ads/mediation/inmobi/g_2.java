package com.google.ads.mediation.inmobi;

import android.util.Log;

import org.json.JSONObject;

/** Stand-in for InMobi's consent settings: keeps the consent object and logs it. */
public class g_2 {
    static JSONObject consent;

    public static void b(JSONObject consentObject) {
        consent = consentObject;
        Log.d("InMobi", "consent " + consentObject);
    }
}
