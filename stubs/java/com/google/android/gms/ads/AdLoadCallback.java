package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ads SDK's load callback, and the test-ad network's load: an ad unit id that is
 * empty fails (code 1, invalid request), no active network fails (code 2, network error), any
 * other load succeeds with the ad. The answer arrives on the main looper.
 */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Loads ad for adUnitId on the test-ad network and answers this callback. */
    public final void load(Context context, String adUnitId, AdT ad) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Handler main = new Handler(Looper.getMainLooper());
        // Any non-empty id loads here, while the ads SDK also fails ids that name no ad unit.
        if (adUnitId == null || adUnitId.isEmpty()) {
            main.post(() -> onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty.")));
        } else if (network == null || !network.isConnected()) {
            main.post(() -> onAdFailedToLoad(new LoadAdError(2, "Network error: no active network.")));
        } else {
            main.post(() -> onAdLoaded(ad));
        }
    }
}
