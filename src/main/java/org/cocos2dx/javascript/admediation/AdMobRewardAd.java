/*
 * Loads and shows one AdMob rewarded ad at a time and forwards its lifecycle to the inherited
 * listener. loadAd starts a request only when no load is pending and no ad is held. The load
 * callback stores the ad, records its ad source name, attaches display and paid-event callbacks,
 * and then reports the load. Dismissal or a failed show drops the ad so the next loadAd can run.
 * Paid events fill the inherited revenue fields, which are cleared when the ad goes away.
 */
package org.cocos2dx.javascript.admediation;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobRewardAd extends AdMobAd {
    private static final String TAG = "AppLovin";

    /**
     * Non-null while a loaded ad waits to be shown or is on screen; reset by clear, a dismissal or
     * a failed show.
     */
    private RewardedAd rewardedAd = null;
    /**
     * True from the moment a request is sent until either load callback runs.
     */
    private boolean isAdLoading = false;

    public AdMobRewardAd(Activity activity, String id) {
        super(activity, id);
    }

    /** Clear all variables of ad.*/
    @Override
    public void clear() {
        rewardedAd = null;
        isAdLoading = false;
    }

    /** Find and set the loaded ad network name. */
    @Override
    public void findLoadedAdNetworkName() {
        if (rewardedAd != null) {
            AdapterResponseInfo info = rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo();
            // With no loaded adapter info, adNetworkName keeps the value it had before.
            if(info==null)
                return;
            adNetworkName = info.getAdSourceName();
            Log.d(TAG , "Loaded Ad Network Name : " + adNetworkName);
        }
    }

    @Override
    public String getFormat() {
        return REWARDED;
    }

    @Override
    public boolean isAdAvailable() {
        return rewardedAd != null;
    }

    /** AdMob Reward ad load function. */
    @Override
    public void loadAd() {
        // For example, two calls before the first result arrives send one request, and a call
        // after a successful load does nothing until the ad is dropped.
        if (isAdLoading || rewardedAd != null) {
            return;
        }
        Log.d(TAG, "RewardedAd loadAd : " + adUnitId);
        isAdLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                Log.d(TAG, "RewardedAd loaded");
                rewardedAd = ad;
                isAdLoading = false;
                // The ad is stored first because findLoadedAdNetworkName reads it from the field.
                findLoadedAdNetworkName();
                // Both callbacks are attached before the listener hears of the load, so an ad
                // shown from within onAdLoaded already reports its display events and revenue.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "RewardedAd was clicked.");
                        if(_listener!=null)
                            _listener.onAdClicked(AdMobRewardAd.this);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TAG, "RewardedAd dismissed");
                        // Clearing the ad is what lets the next loadAd proceed, because loadAd
                        // returns early while rewardedAd is non-null; so it comes before the
                        // listener, which may load the next ad.
                        rewardedAd = null;
                        if (_listener != null) {
                            _listener.onAdHidden(AdMobRewardAd.this);
                        }
                        // Revenue is cleared only after onAdHidden returns, so the paid-event
                        // values are still set while the listener handles the dismissal.
                        clearRevenue();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.w(TAG, "RewardedAd failed to show: " + adError.getMessage());
                        // Unlike dismissal, the ad and revenue are dropped before the listener is
                        // told.
                        rewardedAd = null;
                        clearRevenue();
                        if(_listener!=null)
                            _listener.onAdDisplayFailed(AdMobRewardAd.this, adError);
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TAG, "RewardedAd shown");
                        if(_listener!=null)
                            _listener.onAdDisplayed(AdMobRewardAd.this);
                    }
                });
                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        // Each paid event overwrites the previous values; the amount is in micros,
                        // so 2500 means 0.0025 of the currency.
                        revenueValueMicros = adValue.getValueMicros();
                        revenueCurrencyCode = adValue.getCurrencyCode();
                        revenuePrecision = adValue.getPrecisionType();
                    }
                });
                if(_listener!=null)
                    _listener.onAdLoaded(AdMobRewardAd.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w(TAG, "RewardedAd failed to load: " + loadAdError.getMessage());
                // The listener runs before the flags are reset, so a loadAd called from inside
                // onAdLoadFailed returns early while isAdLoading is still true.
                if(_listener!=null)
                    _listener.onAdLoadFailed(AdMobRewardAd.this, loadAdError);
                rewardedAd = null;
                isAdLoading = false;
                clearRevenue();
            }
        });
    }

    /** AdMob Reward ad show function. */
    @Override
    public boolean showAd() {
        // True means show was requested, not that the ad appeared; display results arrive through
        // the full-screen callbacks and the reward through the listener below.
        if (rewardedAd != null) {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward. rewardAmount= " + rewardItem.getAmount() + " rewardType=" + rewardItem.getType());
                    if (_listener != null) {
                        _listener.onUserRewarded(AdMobRewardAd.this);
                    }
                }
            });
            return true;
        } else {
            Log.d(TAG, "No Reward ad available to show");
        }
        return false;
    }

}
