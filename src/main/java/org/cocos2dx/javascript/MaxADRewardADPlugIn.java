/*
 * Connects one rewarded ad unit between the Cocos JavaScript layer and the native mediation layer
 * in AdMediationNative. JavaScript calls the load and show entry points, which create the ad if
 * needed and act on the single stored placement ID. Mediation events arrive through the on*
 * handlers, including the rewarded-only video started, video completed and user rewarded events.
 * Each handler captures its values into a local Runnable and posts it to the GL thread, which
 * evaluates a nativeJSBridge.callBrigeFunc call. JSON payloads are built with helpers on
 * MaxADInterstitialADPlugIn, and init must run before any handler so that app is set.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.admediation.AdMobAd;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MaxADRewardADPlugIn {
    private static final String TAG = "LOG_MAX";
    private static MaxADRewardADPlugIn inst;
    private static AppActivity app;
    /**
     * All loads, shows and events use this one ID, and the placementId parameters of the public
     * methods are never read.
     */
    private static String rewardPlacementID = "YOUR_REWARD_AD_UNIT_ID";
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    void init(AppActivity app) {
        Log.d(TAG,"MaxADRewardADPlugIn init: ");
        inst = this;
        // This assigns the static field through the class name, so every static handler posts
        // through the activity from the latest init call.
        MaxADRewardADPlugIn.app = app;
    }

    // Escapes text so it can be placed inside a double-quoted JavaScript string literal
    private static String escapeJsString(String text) {
        // A null message returns null, which concatenation then shows as the text null inside the
        // JavaScript quotes.
        if (text == null) return null;
        // Backslashes are doubled before quotes are escaped. Input a"b\c becomes a\"b\\c, whereas
        // the reverse order would give a\\"b\\c, leaving the quote unescaped.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void checkAndCreateRewardAd(String adUnitID) {
        Log.d(TAG,"checkAndCreateRewardAd: " + rewardPlacementID);
        // The rewarded ad is created only if the mediation layer reports none for the stored ID,
        // so repeated loads reuse the existing one.
        if(!AdMediationNative.checkRewardedAdCreated(rewardPlacementID))
            AdMediationNative.createRewardedAd(rewardPlacementID);
    }

    /**
     * The display-failed runnable below delegates here, so this method owns that event name and
     * the escaping. It evaluates on whatever thread calls it.
     */
    public static void cocosAdDisplayFailedCallback(String placementId, String message, int code){
        String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onAdDisplayFailed\", \"" + placementId + "\", \"" + escapeJsString(message) + "\", " + code + " )";
        Log.d(TAG,"cocosAdDisplayFailedCallback evalString: " + evalString);
        Cocos2dxJavascriptJavaBridge.evalString(evalString);
    }

    public static String getPlacementID()
    {
        Log.d(TAG,"getPlacementID: " + rewardPlacementID);
        return rewardPlacementID;
    }

    public static void reward_LoadAD(String placementId) {
        // The creation check runs before loadAd, so the first load from JavaScript also creates
        // the ad.
        checkAndCreateRewardAd(rewardPlacementID);
        Log.d(TAG,"reward_LoadAD: " + rewardPlacementID);
        AdMediationNative.loadAd(rewardPlacementID);
    }

    public static void reward_ShowAD(String placementId) {
        // Null keyword and custom data give a plain show, while the custom-data variant forwards
        // both values unchanged.
        AdMediationNative.showAd(rewardPlacementID,null,null);
    }

    public static void reward_ShowADWithCustomData(String placementId ,String keyword, String customData) {
        AdMediationNative.showAd(rewardPlacementID,keyword,customData);
    }

    public static void onAdClicked(AdMobAd ad) {
        Log.d(TAG,"Reward onAdClicked: " + ad.getAdUnitId());
    }

    public static void onAdDisplayFailed(AdMobAd ad, AdError adError) {
        Log.d(TAG,"Reward onAdDisplayFailed: " + ad.getAdUnitId() + " " + adError.getMessage()+ " " + adError.getCode());

        // setArgs stores the values and returns this, so the runnable is built and posted in one
        // expression. The values are captured on the callback thread.
        class AdDisplayFailedRunable implements Runnable{
            String placementId;
            String message;
            int code;
            public Runnable setArgs(String placementId, String message,int code){
                this.placementId = placementId;
                this.message = message;
                this.code = code;

                return this;
            }

            @Override
            public void run() {
                // Delegating keeps this event's string identical to direct calls of
                // cocosAdDisplayFailedCallback, now run on the GL thread.
                cocosAdDisplayFailedCallback(placementId,message,code);
            }
        }

        // The error message and code are read here. A NullPointerException follows if init has not
        // yet set app.
        app.runOnGLThread(new AdDisplayFailedRunable().setArgs(rewardPlacementID,adError.getMessage(), adError.getCode()));
    }

    public static void onAdDisplayed(AdMobAd ad) {
        Log.d(TAG,"Reward onAdDisplayed: " + ad.getAdUnitId());
        class AdDisplayedRunnable implements Runnable{
            String placementId;
            public Runnable setArgs(String placementId){
                this.placementId = placementId;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onAdDisplayed\", \"" + placementId + "\")";
                Log.d(TAG,"onAdDisplayed evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        app.runOnGLThread(new AdDisplayedRunnable().setArgs(rewardPlacementID));
    }

    public static void onAdHidden(AdMobAd ad) {
        Log.d(TAG,"Reward onAdHidden: " + ad.getAdUnitId());
        // The payload is built by MaxADInterstitialADPlugIn's helper on the callback thread,
        // before the runnable is posted.
        String dataJsonString = MaxADInterstitialADPlugIn.getAdmobAdJsonString(ad);

        class AdHiddenRunnable implements Runnable{
            String placementId;
            String json;
            public Runnable setArgs(String placementId, String json){
                this.placementId = placementId;
                this.json = json;

                return this;
            }

            @Override
            public void run() {
                // The JSON goes in unquoted, so JavaScript receives an object as the second
                // argument rather than a string.
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onAdHidden\", \"" + placementId + "\", " + json + " )";
                Log.d(TAG,"onUserRewarded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }

        app.runOnGLThread(new AdHiddenRunnable().setArgs(rewardPlacementID,dataJsonString));
    }

    public static void onAdLoadFailed(AdMobAd ad, LoadAdError loadAdError) {
        Log.d(TAG,"Reward onAdLoadFailed: " + ad.getAdUnitId() + " " + loadAdError.getMessage());

        class AdLoadFailedRunnable implements Runnable{
            String placementId;
            String message;
            int code;
            public Runnable setArgs(String placementId,String message,int code){
                this.placementId = placementId;
                this.message = message;
                this.code = code;

                return this;
            }

            @Override
            public void run() {
                // Only the message is escaped. The load error code follows as a bare numeric
                // argument.
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onAdLoadFailed\", \"" + placementId + "\", \"" + escapeJsString(message) + "\", " + code + " )";
                Log.d(TAG,"onAdLoaded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        app.runOnGLThread(new AdLoadFailedRunnable().setArgs(rewardPlacementID, loadAdError.getMessage(),loadAdError.getCode()));
    }

    public static void onAdLoaded(AdMobAd ad) {
        Log.d(TAG,"Reward onAdLoaded: " + ad.getAdUnitId());
        Log.d(TAG,"onAdLoaded getNetworkName: " + ad.getNetworkName());
        Log.d(TAG,"onAdLoaded getFormat: " + ad.getFormat());
        Log.d(TAG,"onAdLoaded getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d(TAG,"onAdLoaded getRevenue: " + ad.getRevenue());

        // Unlike the hidden and rewarded events, the loaded event builds no JSON and sends only
        // the placement ID.
        class AdLoadedRunnable implements Runnable{
            String placementId;
            public Runnable setArgs(String placementId){
                this.placementId = placementId;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onAdLoaded\", \"" + placementId + "\")";
                Log.d(TAG,"onAdLoaded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        app.runOnGLThread(new AdLoadedRunnable().setArgs(rewardPlacementID));
    }

    /**
     * This handler receives an AppLovin MaxAd rather than an AdMobAd, so it uses the MaxAd JSON
     * helper instead of the AdMobAd one.
     */
    public static void onRewardedVideoCompleted(MaxAd maxAd) {
        Log.d(TAG,"Reward onRewardedVideoCompleted: " + maxAd.getAdUnitId());
        String dataJsonString = MaxADInterstitialADPlugIn.getMaxAdJsonString(maxAd);

        class AdRewardVideoCompletedRunnable implements Runnable{
            String placementId;
            String json;
            public Runnable setArgs(String placementId, String json){
                this.placementId = placementId;
                this.json = json;

                return this;
            }

            @Override
            public void run() {
                // The completion payload is passed as an unquoted object, in the same shape used
                // by the other JSON events.
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onVideoCompleted\", \"" + placementId + "\", " + json + " )";
                Log.d(TAG,"onRewardedVideoCompleted evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        app.runOnGLThread(new AdRewardVideoCompletedRunnable().setArgs(rewardPlacementID,dataJsonString));
    }

    /**
     * The started event carries only the placement ID, so JavaScript learns nothing about the ad
     * itself.
     */
    public static void onRewardedVideoStarted(MaxAd maxAd) {
        Log.d(TAG,"Reward onRewardedVideoStarted: " + maxAd.getAdUnitId());
        class AdVideoStartedRunnable implements Runnable{
            String placementId;

            public Runnable setArgs(String placementId){
                this.placementId = placementId;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onVideoStarted\", \"" + placementId + "\")";
                Log.d(TAG,"onRewardedVideoStarted evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        app.runOnGLThread(new AdVideoStartedRunnable().setArgs(rewardPlacementID));
    }

    public static void onUserRewarded(AdMobAd ad) {
        Log.d(TAG,"Reward onUserRewarded: " + ad.getAdUnitId());
        Log.d(TAG,"onUserRewarded getNetworkName: " + ad.getNetworkName());
        Log.d(TAG,"onUserRewarded getFormat: " + ad.getFormat());
        Log.d(TAG,"onUserRewarded getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d(TAG,"onUserRewarded getRevenue: " + ad.getRevenue());
        // The currency code is only logged here. Whether it reaches JavaScript depends on what
        // getAdmobAdJsonString puts in the payload.
        Log.d(TAG,"onUserRewarded getRevenueCurrencyCode: " + ad.getRevenueCurrencyCode());
        // The JSON is built on the callback thread so the ad is read before posting. It becomes
        // the second, unquoted argument of onReward_onUserRewarded.
        String dataJsonString = MaxADInterstitialADPlugIn.getAdmobAdJsonString(ad);

        class AdUserRewardedRunnable implements Runnable{
            String placementId;
            String json;
            public Runnable setArgs(String placementId, String json){
                this.placementId = placementId;
                this.json = json;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onUserRewarded\", \"" + placementId + "\", " + json + " )";
                Log.d(TAG,"onUserRewarded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }

        // The rewarded event is posted to the GL thread like every other handler here, so it
        // reaches JavaScript on the engine's thread.
        app.runOnGLThread(new AdUserRewardedRunnable().setArgs(rewardPlacementID,dataJsonString));
    }
}
