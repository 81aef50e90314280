package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for IronSource: keeps consent and metadata, and logs them and the lifecycle. */
public class IronSource {
    static Boolean consent;
    static final Map<String, String> metaData = new HashMap<>();

    public static void setConsent(boolean value) {
        consent = value;
        Log.d("IronSource", "consent " + value);
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
        Log.d("IronSource", "metadata " + key + " = " + value);
    }

    /**
     * Only logs; IronSource uses these calls to follow the activity's lifecycle.
     */
    public static void onPause(Activity activity) {
        Log.d("IronSource", "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d("IronSource", "onResume");
    }
}
