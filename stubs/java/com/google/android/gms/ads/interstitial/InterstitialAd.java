package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/** Stand-in for the ads SDK's interstitial ad, from the test-ad network. */
public class InterstitialAd extends FullScreenAd {

    /**
     * The request is ignored here, unlike the ads SDK, which sends it.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.load(context, adUnitId, new InterstitialAd());
    }

    public void show(Activity activity) {
        show(activity, () -> { });
    }
}
