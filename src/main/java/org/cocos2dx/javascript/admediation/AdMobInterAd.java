/*
 * Wraps an AdMob InterstitialAd for one ad unit and holds at most one loaded ad at a time. loadAd
 * starts a request only when no ad is loading or loaded. The load callback stores the ad, reads
 * its network name, attaches the show and paid-event callbacks, and then notifies the listener.
 * Show, dismissal and show failure are forwarded to the listener, and the reference is dropped
 * after dismissal or failure so the next loadAd can fetch a fresh ad. The paid event fills the
 * revenue fields, which are reset after each ad ends.
 */
package org.cocos2dx.javascript.admediation;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterAd extends AdMobAd {

    private static final String TAG = "AppLovin";

    /**
     * The loaded ad ready to show; it is null while a load is pending, after a show ends and after
     * clear.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * True from the load call until the SDK reports success or failure, to keep requests from
     * overlapping.
     */
    private boolean isAdLoading = false;

    public AdMobInterAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public String getFormat() {
        return INTER;
    }

    @Override
    public boolean isAdAvailable() {
        return interstitialAd != null;
    }

    @Override
    public void loadAd() {
        // Does nothing while a load is in flight or an ad is already held, so repeated calls
        // produce one request.
        if (!isAdLoading && interstitialAd == null) {
            Log.d(TAG, "InterstitialAd loadAd : " + adUnitId);
            isAdLoading = true;

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(activity, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            // The interstitialAd reference stays null until
                            // an ad is loaded.
                            Log.d(TAG, "InterstitialAd loaded");
                            interstitialAd = ad;
                            isAdLoading = false;

                            findLoadedAdNetworkName();

                            // These callbacks are attached after the ad is stored, because they
                            // refer to this wrapper and null the stored reference when the ad
                            // ends.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    // The reference is set to null so the ad
                                    // is not shown a second time.
                                    Log.d(TAG, "InterstitialAd dismissed");
                                    // The listener runs before the revenue is cleared, so
                                    // onAdHidden can still read the paid-event values, and after
                                    // the reference is cleared, so it can load the next ad.
                                    interstitialAd = null;
                                    if (_listener != null) _listener.onAdHidden(AdMobInterAd.this);
                                    clearRevenue();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    // The reference is set to null so the ad
                                    // is not shown a second time.
                                    Log.w(TAG, "InterstitialAd failed to show: " + adError.getMessage());
                                    // Unlike dismissal, revenue is cleared before the listener
                                    // runs here, so onAdDisplayFailed sees zeroed revenue.
                                    interstitialAd = null;
                                    clearRevenue();
                                    if (_listener != null) _listener.onAdDisplayFailed(AdMobInterAd.this, adError);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d(TAG, "InterstitialAd shown");
                                    if (_listener != null) _listener.onAdDisplayed(AdMobInterAd.this);
                                }

                                @Override
                                public void onAdClicked() {
                                    // Called when an ad is clicked.
                                    Log.d(TAG, "InterstitialAd was clicked.");
                                    if (_listener != null) _listener.onAdClicked(AdMobInterAd.this);
                                }
                            });

                            // Stores the raw micros, currency and precision on the wrapper;
                            // getRevenue and getRevenuePrecision convert them when read.
                            interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    revenueValueMicros=adValue.getValueMicros();
                                    revenueCurrencyCode = adValue.getCurrencyCode();
                                    revenuePrecision=adValue.getPrecisionType();

                                }
                            });

                            // The listener is told last, after the network name and callbacks are
                            // in place, so a showAd call from inside onAdLoaded finds a ready ad.
                            if (_listener != null) _listener.onAdLoaded(AdMobInterAd.this);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.w(TAG, "InterstitialAd failed to load: " + loadAdError.getMessage());
                            // The listener runs before isAdLoading is reset, so a loadAd call made
                            // from inside onAdLoadFailed returns without starting a new request.
                            if (_listener != null) _listener.onAdLoadFailed(AdMobInterAd.this, loadAdError);
                            interstitialAd = null;
                            isAdLoading = false;
                            clearRevenue();
                        }
                    });
        }
    }

    @Override
    public boolean showAd() {
        // A true result only means the show was requested; whether the ad appeared arrives later
        // through onAdDisplayed or onAdDisplayFailed.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            return true;
        } else {
            Log.d(TAG, "No interstitialAd available to show");
            return false;
        }
    }

    @Override
    public void clear() {
        interstitialAd = null;
        isAdLoading = false;
        // With the listener dropped, any SDK callback still pending for this wrapper notifies no
        // one.
        _listener = null;
        clearRevenue();
    }

    @Override
    public void findLoadedAdNetworkName() {
        if (interstitialAd != null) {
            AdapterResponseInfo adapterResponseInfo = interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo();

            // When the response has no loaded adapter info, adNetworkName keeps its previous
            // value, which starts as an empty string.
            if (adapterResponseInfo != null) {
                adNetworkName = adapterResponseInfo.getAdSourceName();
                Log.d(TAG, "Loaded Ad Network Name : " + adNetworkName);
            }
        }
    }
}
