package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for AppLovin's privacy settings: keeps the do-not-sell flag and logs it. */
public class AppLovinPrivacySettings {
    static boolean doNotSell;

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
        Log.d("AppLovinPrivacySettings", "do not sell " + value);
    }
}
