/*
 * Connects one interstitial ad unit between the Cocos JavaScript layer and the native mediation
 * layer in AdMediationNative. JavaScript calls the load and show entry points, which make sure the
 * ad exists and then act on the single stored placement ID. Mediation events come back through the
 * on* handlers. Each handler copies its values into a small Runnable and posts it to the Cocos GL
 * thread, where it evaluates a nativeJSBridge.callBrigeFunc call. init must run before any handler
 * fires, because every handler posts through the static app field.
 */
package org.cocos2dx.javascript;

import org.json.simple.JSONObject;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.admediation.AdMobAd;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MaxADInterstitialHighADPlugIn {
    private static final String TAG = "LOG_MAX";
    private static MaxADInterstitialHighADPlugIn inst;
    private static AppActivity app;
    /**
     * Every load, show and callback uses this one ID, and the placementId arguments passed in by
     * callers are never read.
     */
    private static String interstitialPlacementID = "YOUR_INTERSTITIAL_HIGH_AD_UNIT_ID";
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Although this is an instance method, it writes static fields, so the most recently
     * initialized instance supplies the activity that all static handlers post through.
     */
    void init(AppActivity app) {
        Log.d(TAG,"MaxADInterstitialHighADPlugIn init: ");
        inst = this;
        this.app = app;
    }

    // Escapes text so it can be placed inside a double-quoted JavaScript string literal
    private static String escapeJsString(String text) {
        // A null message returns null, which the string concatenation in the callers then renders
        // as the text null inside the quotes.
        if (text == null) return null;
        // Backslashes must be doubled first. Input a"b\c becomes a"b\\c and then a\"b\\c. If the
        // order were reversed, a\"b\c would become a\\"b\\c, leaving the quote unescaped.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The adUnitID argument is ignored. The ad is created only when the mediation layer reports
     * none exists for the stored ID, so repeated loads do not create it twice.
     */
    public static void checkAndCreateInterstitialAd(String adUnitID) {
        Log.d(TAG,"checkAndCreateInterstitialHighAd: " + interstitialPlacementID);
        if(!AdMediationNative.checkInterstitialAdCreated(interstitialPlacementID))
            AdMediationNative.createInterstitialAd(interstitialPlacementID);
    }

    /**
     * Unlike the on* handlers, this evaluates immediately on the calling thread instead of posting
     * to the GL thread. The event name must match the JavaScript side exactly as spelled.
     */
    public static void cocosAdDisplayFailedCallback(String placementId, String message, int code){
        // Only the message is escaped, and the code is inserted as a bare number. For example, ID
        // X, message no fill and code 3 give callBrigeFunc("onInterstitia_onHighAdDisplayFailed",
        // "X", "no fill", 3 ).
        String evalString = "nativeJSBridge.callBrigeFunc(\"onInterstitia_onHighAdDisplayFailed\", \"" + placementId + "\", \"" + escapeJsString(message) + "\", " + code + " )";
        Log.d(TAG,"cocosAdDisplayFailedCallback evalString: " + evalString);
        Cocos2dxJavascriptJavaBridge.evalString(evalString);
    }

    /**
     * Builds the JSON object sent to JS with the hidden event. toJSONString() runs twice, once for
     * the log and once for the return value.
     */
    public static String getAdmobAdJsonString(AdMobAd ad) {
        JSONObject json = new JSONObject();
        json.put("NetworkName", ad.getNetworkName());
        json.put("Revenue", ad.getRevenue());
        json.put("RevenuePrecision", ad.getRevenuePrecision());
        json.put("AdFormat", ad.getFormat());

        Log.d(TAG, "getAdmobAdJsonString init: " + json.toJSONString());
        return json.toJSONString();
    }

    public static String getMaxAdJsonString(MaxAd ad) {
        JSONObject json = new JSONObject();
        json.put("NetworkName", ad.getNetworkName());
        json.put("Revenue", ad.getRevenue());
        json.put("RevenuePrecision", ad.getRevenuePrecision());
        // The format is converted with toString before being stored, unlike the AdMobAd variant,
        // which stores the value as returned.
        json.put("AdFormat", ad.getFormat().toString());

        Log.d(TAG, "getMaxAdJsonString init: " + json.toJSONString());
        return json.toJSONString();
    }

    public static String getPlacementID()
    {
        Log.d(TAG,"getPlacementID: " + interstitialPlacementID);
        return interstitialPlacementID;
    }

    public static void interstitial_LoadAD(String placementId) {
        // The creation check runs before loadAd, so the very first load request from JavaScript
        // also creates the ad object.
        checkAndCreateInterstitialAd(interstitialPlacementID);
        Log.d(TAG,"interstitial_LoadAD: " + interstitialPlacementID);
        AdMediationNative.loadAd(interstitialPlacementID);
    }

    public static void interstitial_ShowAD(String placementId) {
        // Passing null for the keyword and custom data gives a plain show. The variant below
        // forwards both values unchanged.
        AdMediationNative.showAd(interstitialPlacementID,null,null);
    }

    public static void interstitial_ShowADWithCustomData(String placementId ,String keyword, String customData) {
        AdMediationNative.showAd(interstitialPlacementID,keyword,customData);
    }

    public static void onAdClicked(AdMobAd ad) {
        Log.d(TAG,"onAdClicked: " + ad.getAdUnitId());
    }

    public static void onAdDisplayFailed(AdMobAd ad, AdError adError) {
        Log.d(TAG,"onAdDisplayFailed: " + ad.getAdUnitId() + " " + adError.getMessage() + " " + adError.getCode());

        // setArgs stores the values and returns this, so the runnable can be built and posted in
        // one expression. The values are captured on the callback thread and then read later on
        // the GL thread.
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
                String evalString = "nativeJSBridge.callBrigeFunc(\"onInterstitia_onHighAdDisplayFailed\", \"" + placementId + "\", \"" + escapeJsString(message) + "\", " + code + " )";
                Log.d(TAG,"onAdDisplayFailed evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }

        // The error message and code are read now, on the callback thread. Posting fails with a
        // NullPointerException if init has not set app.
        app.runOnGLThread(new AdDisplayFailedRunable().setArgs(interstitialPlacementID,adError.getMessage(), adError.getCode()));
    }

    public static void onAdDisplayed(AdMobAd ad) {
        Log.d(TAG,"onAdDisplayed: " + ad.getAdUnitId());
        class AdDisplayedRunnable implements Runnable{
            String placementId;
            public Runnable setArgs(String placementId){
                this.placementId = placementId;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onInterstitial_onHighAdDisplayed\", \"" + placementId + "\")";
                Log.d(TAG,"onAdDisplayed evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        // The displayed event carries only the stored placement ID, with no ad data.
        app.runOnGLThread(new AdDisplayedRunnable().setArgs(interstitialPlacementID));
    }

    public static void onAdHidden(AdMobAd ad) {
        Log.d(TAG,"onAdHidden: " + ad.getAdUnitId());
        Log.d(TAG,"onAdHidden getNetworkName: " + ad.getNetworkName());
        Log.d(TAG,"onAdHidden getFormat: " + ad.getFormat());
        Log.d(TAG,"onAdHidden getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d(TAG,"onAdHidden getRevenue: " + ad.getRevenue());

        // The JSON is built on the callback thread before posting, so the ad object is read only
        // here.
        String dataJsonString = getAdmobAdJsonString(ad);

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
                // The JSON is inserted without quotes, so JavaScript receives it as an object
                // literal in the second argument rather than as a string.
                String evalString = "nativeJSBridge.callBrigeFunc(\"onInterstitia_onHighAdHidden\", \"" + placementId + "\", " + json + ")";
                Log.d(TAG,"onAdHidden evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        app.runOnGLThread(new AdHiddenRunnable().setArgs(interstitialPlacementID,dataJsonString));
    }

    public static void onAdLoadFailed(AdMobAd ad, LoadAdError loadAdError) {
        Log.d(TAG,"onAdLoadFailed: " + ad.getAdUnitId() + " " + loadAdError.getMessage());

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
                // Only the message is escaped, and the numeric load error code is passed as a bare
                // number.
                String evalString = "nativeJSBridge.callBrigeFunc(\"onInterstitial_onHighAdLoadFailed\", \"" + placementId + "\", \"" + escapeJsString(message) + "\", " + code + " )";
                Log.d(TAG,"onAdLoaded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        app.runOnGLThread(new AdLoadFailedRunnable().setArgs(interstitialPlacementID, loadAdError.getMessage(),loadAdError.getCode()));
    }

    public static void onAdLoaded(AdMobAd ad) {
        Log.d(TAG,"onAdLoaded: " + ad.getAdUnitId());
        Log.d(TAG,"onAdLoaded getNetworkName: " + ad.getNetworkName());
        Log.d(TAG,"onAdLoaded getFormat: " + ad.getFormat());
        Log.d(TAG,"onAdLoaded getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d(TAG,"onAdLoaded getRevenue: " + ad.getRevenue());

        // The returned string is discarded, so this call's only effect is its log line.
        getAdmobAdJsonString(ad);

        class AdLoadedRunnable implements Runnable{
            String placementId;
            public Runnable setArgs(String placementId){
                this.placementId = placementId;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onInterstitial_onHighAdLoaded\", \"" + placementId + "\")";
                Log.d(TAG,"onAdLoaded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }
        // The loaded event carries only the placement ID. Ad details are logged above but not sent
        // to JavaScript.
        app.runOnGLThread(new AdLoadedRunnable().setArgs(interstitialPlacementID));

    }


}
