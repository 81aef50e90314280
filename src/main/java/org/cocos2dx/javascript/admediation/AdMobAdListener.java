/*
 * Receives lifecycle events from an AdMobAd subclass. Each event passes the ad that fired it, so
 * one listener can serve several ads, and the error events also carry the SDK's AdError or
 * LoadAdError.
 */
package org.cocos2dx.javascript.admediation;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

public interface AdMobAdListener {
    void onAdClicked(@NonNull final AdMobAd ad);

    void onAdDisplayFailed(@NonNull final AdMobAd ad, @NonNull final AdError error);

    void onAdDisplayed(@NonNull final AdMobAd ad);

    void onAdHidden(@NonNull final AdMobAd ad);

    void onAdLoadFailed(@NonNull final AdMobAd ad, @NonNull final LoadAdError error);

    void onAdLoaded(@NonNull final AdMobAd ad);

    void onUserRewarded(@NonNull final AdMobAd ad);
}
