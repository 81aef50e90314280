package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

/** Stand-in for the audience network's settings: keeps the data processing options. */
public class AdSettings {
    static String[] dataProcessingOptions;
    static int country;
    static int state;

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        AdSettings.country = country;
        AdSettings.state = state;
        Log.d("AdSettings", "data processing options " + Arrays.toString(options) + " " + country + " " + state);
    }
}
