/*
 * Forwards interstitial ad requests from the script side to AdMediationNative and sends the ad
 * lifecycle events back as nativeJSBridge.callBrigeFunc calls on the GL thread. Requests and
 * lifecycle events all use the one stored interstitialPlacementID. init must run first, because
 * onAdLoaded, onAdLoadFailed, onAdDisplayed, onAdHidden and onAdDisplayFailed post through the
 * static app field it sets. getAdmobAdJsonString and getMaxAdJsonString turn an ad's network,
 * revenue and format into JSON text.
 */
package org.cocos2dx.javascript;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.admediation.AdMobAd;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MaxADInterstitialADPlugIn {
    /**
     * Placement id used by every request to AdMediationNative and placed in every event sent to
     * the script side.
     */
    private static String interstitialPlacementID = "ca-app-pub-0000000000000000/0000000000";
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Instance method, unlike the rest: it stores this instance and the activity in static fields,
     * and it must run before any ad callback posts through app.
     */
    void init(AppActivity activity) {
        Log.d("LOG_MAX", "MaxADInterstitialADPlugIn init: ");
        inst = this;
        app = activity;
    }

    private static AppActivity app;
    private static MaxADInterstitialADPlugIn inst;

    public static String getPlacementID() {
        Log.d("LOG_MAX", "getPlacementID: " + interstitialPlacementID);
        return interstitialPlacementID;
    }

    /**
     * Creates the interstitial only when AdMediationNative does not report it as created, so
     * repeated loads reuse one ad.
     */
    public static void checkAndCreateInterstitialAd(String placementID) {
        Log.d("LOG_MAX", "checkAndCreateInterstitialAd: " + interstitialPlacementID);
        if (!AdMediationNative.checkInterstitialAdCreated(interstitialPlacementID)) {
            AdMediationNative.createInterstitialAd(interstitialPlacementID);
        }
    }

    /**
     * Ensures the ad exists before asking AdMediationNative to load it.
     */
    public static void interstitial_LoadAD(String placementID) {
        checkAndCreateInterstitialAd(interstitialPlacementID);
        Log.d("LOG_MAX", "interstitial_LoadAD: " + interstitialPlacementID);
        AdMediationNative.loadAd(interstitialPlacementID);
    }

    /**
     * Shows the ad with null custom data; interstitial_ShowADWithCustomData passes both of its
     * strings through instead.
     */
    public static void interstitial_ShowAD(String placementID) {
        AdMediationNative.showAd(interstitialPlacementID, null, null);
    }

    public static void interstitial_ShowADWithCustomData(String placementID, String customData, String customDataExtra) {
        AdMediationNative.showAd(interstitialPlacementID, customData, customDataExtra);
    }

    /* ad callbacks */
    public static void onAdLoaded(AdMobAd ad) {
        final String adUnitId = ad.getAdUnitId();
        Log.d("LOG_MAX", "onAdLoaded: " + adUnitId);
        Log.d("LOG_MAX", "onAdLoaded getNetworkName: " + ad.getNetworkName());
        Log.d("LOG_MAX", "onAdLoaded getFormat: " + ad.getFormat());
        Log.d("LOG_MAX", "onAdLoaded getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d("LOG_MAX", "onAdLoaded getRevenue: " + ad.getRevenue());
        // The JSON is built here only for its log line; the loaded event sends just the placement
        // id.
        getAdmobAdJsonString(ad);

        // Each event uses an anonymous Runnable whose bind method copies the values into fields
        // and returns itself. The values are captured when the task is posted and read later on
        // the GL thread.
        app.runOnGLThread(new Runnable() {
            String placementId;

            @Override
            public void run() {
                String jsStr = "nativeJSBridge.callBrigeFunc(\"onInterstitial_onAdLoaded\", \"" + placementId + "\")";
                Log.d("LOG_MAX", "onAdLoaded evalString: " + jsStr);
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }

            Runnable bind(String placementId) {
                this.placementId = placementId;
                return this;
            }
        }.bind(interstitialPlacementID));
    }

    /**
     * Sends the placement id, the escaped error message and the numeric error code, in that order.
     */
    public static void onAdLoadFailed(AdMobAd ad, LoadAdError error) {
        final String adUnitId = ad.getAdUnitId();
        Log.d("LOG_MAX", "onAdLoadFailed: " + adUnitId + " " + error.getMessage());
        app.runOnGLThread(new Runnable() {
            String placementId;
            String errorMessage;
            int errorCode;

            @Override
            public void run() {
                // The message is escaped between double quotes, so a quote or backslash inside it
                // stays text.
                String jsStr = "nativeJSBridge.callBrigeFunc(\"onInterstitial_onAdLoadFailed\", \"" + placementId + "\", \"" + JSONValue.escape(errorMessage) + "\", " + errorCode + " )";
                Log.d("LOG_MAX", "onAdLoaded evalString: " + jsStr);
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }

            Runnable bind(String placementId, String message, int code) {
                this.placementId = placementId;
                this.errorMessage = message;
                this.errorCode = code;
                return this;
            }
        }.bind(interstitialPlacementID, error.getMessage(), error.getCode()));
    }

    public static void onAdDisplayed(AdMobAd ad) {
        final String adUnitId = ad.getAdUnitId();
        Log.d("LOG_MAX", "onAdDisplayed: " + adUnitId);
        app.runOnGLThread(new Runnable() {
            String placementId;

            @Override
            public void run() {
                String jsStr = "nativeJSBridge.callBrigeFunc(\"onInterstitial_onAdDisplayed\", \"" + placementId + "\")";
                Log.d("LOG_MAX", "onAdDisplayed evalString: " + jsStr);
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }

            Runnable bind(String placementId) {
                this.placementId = placementId;
                return this;
            }
        }.bind(interstitialPlacementID));
    }

    /**
     * Only logs; clicks are not reported to the script side.
     */
    public static void onAdClicked(AdMobAd ad) {
        final String adUnitId = ad.getAdUnitId();
        Log.d("LOG_MAX", "onAdClicked: " + adUnitId);
    }

    /**
     * Sends the placement id plus the JSON from getAdmobAdJsonString, inserted unquoted so the
     * script function receives an object such as {"NetworkName":...,"Revenue":...}.
     */
    public static void onAdHidden(AdMobAd ad) {
        final String adUnitId = ad.getAdUnitId();
        Log.d("LOG_MAX", "onAdHidden: " + adUnitId);

        Log.d("LOG_MAX", "onAdHidden getNetworkName: " + ad.getNetworkName());
        Log.d("LOG_MAX", "onAdHidden getFormat: " + ad.getFormat());
        Log.d("LOG_MAX", "onAdHidden getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d("LOG_MAX", "onAdHidden getRevenue: " + ad.getRevenue());
        String adJson = getAdmobAdJsonString(ad);

        app.runOnGLThread(new Runnable() {
            String placementId;
            String json;

            @Override
            public void run() {
                String jsStr = "nativeJSBridge.callBrigeFunc(\"onInterstitia_onAdHidden\", \"" + placementId + "\", " + json + ")";
                Log.d("LOG_MAX", "onAdHidden evalString: " + jsStr);
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }

            Runnable bind(String placementId, String json) {
                this.placementId = placementId;
                this.json = json;
                return this;
            }
        }.bind(interstitialPlacementID, adJson));
    }

    /**
     * Display failures use the same argument layout as load failures: placement id, escaped
     * message, numeric code.
     */
    public static void onAdDisplayFailed(AdMobAd ad, AdError error) {
        final String adUnitId = ad.getAdUnitId();
        Log.d("LOG_MAX", "onAdDisplayFailed: " + adUnitId + " " + error.getMessage() + " " + error.getCode());
        app.runOnGLThread(new Runnable() {
            String placementId;
            String errorMessage;
            int errorCode;

            @Override
            public void run() {
                String jsStr = "nativeJSBridge.callBrigeFunc(\"onInterstitia_onAdDisplayFailed\", \"" + placementId + "\", \"" + JSONValue.escape(errorMessage) + "\", " + errorCode + " )";
                Log.d("LOG_MAX", "onAdDisplayFailed evalString: " + jsStr);
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }

            Runnable bind(String placementId, String message, int code) {
                this.placementId = placementId;
                this.errorMessage = message;
                this.errorCode = code;
                return this;
            }
        }.bind(interstitialPlacementID, error.getMessage(), error.getCode()));
    }

    /**
     * Unlike the ad callbacks, this evaluates the script on the calling thread instead of posting
     * through app, and it uses the placementID it is given.
     */
    public static void cocosAdDisplayFailedCallback(String placementID, String errorMessage, int errorCode) {
        String jsStr = "nativeJSBridge.callBrigeFunc(\"onInterstitia_onAdDisplayFailed\", \"" + placementID + "\", \"" + JSONValue.escape(errorMessage) + "\", " + errorCode + " )";
        Log.d("LOG_MAX", "cocosAdDisplayFailedCallback evalString: " + jsStr);
        Cocos2dxJavascriptJavaBridge.evalString(jsStr);
    }

    /**
     * The Revenue and RevenuePrecision values are copied exactly as the ad reports them.
     */
    public static String getAdmobAdJsonString(AdMobAd ad) {
        // json-simple writes the four values as the ad returns them; a null value comes out as
        // null.
        JSONObject out = new JSONObject();
        out.put("NetworkName", ad.getNetworkName());
        out.put("Revenue", ad.getRevenue());
        out.put("RevenuePrecision", ad.getRevenuePrecision());
        out.put("AdFormat", ad.getFormat());

        Log.d("LOG_MAX", "getAdmobAdJsonString init: " + out.toJSONString());
        return out.toJSONString();

    }

    /**
     * Builds the same four keys as getAdmobAdJsonString from a MaxAd, with the format turned into
     * text through toString.
     */
    public static String getMaxAdJsonString(MaxAd ad) {
        JSONObject out = new JSONObject();
        out.put("NetworkName", ad.getNetworkName());
        out.put("Revenue", ad.getRevenue());
        out.put("RevenuePrecision", ad.getRevenuePrecision());
        out.put("AdFormat", ad.getFormat().toString());
        Log.d("LOG_MAX", "getMaxAdJsonString init: " + out.toJSONString());

        return out.toJSONString();
    }
}
