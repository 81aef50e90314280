/*
 * Bridges rewarded-ad events from the AdMob mediation layer into the Cocos JavaScript runtime, and
 * forwards load and show requests from the script side. The script-facing methods create, load and
 * show a rewarded ad through AdMediationNative, keyed by the single static rewardPlacementID. The
 * event methods take an AdMobAd and build a nativeJSBridge.callBrigeFunc expression. Each one
 * except onAdClicked posts that expression to the activity's GL thread, where
 * Cocos2dxJavascriptJavaBridge.evalString runs it. init must run first, because it stores the
 * activity the event methods post through.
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

public class MaxADRewardHighADPlugIn {
    /**
     * Set to the instance whose init ran last; no other code shown here reads it.
     */
    static private MaxADRewardHighADPlugIn inst;

    /**
     * The placement id that every create, load, show and event payload in this class uses,
     * whatever id a caller passes in.
     */
    private static String rewardPlacementID = "ca-app-pub-0000000000000000/0000000000";
    private final static ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Activity captured by init; the event methods call runOnGLThread on it, so it must be set
     * before any ad event arrives.
     */
    private static AppActivity app;

    /**
     * Sends the display failure to script on the calling thread, unlike onAdDisplayFailed, which
     * posts the same call to the GL thread. The placement id is quoted without escaping, the
     * message is escaped and quoted, and the error code goes in as a bare number.
     */
    public static void cocosAdDisplayFailedCallback(final String placementId, final String errorMessage, final int errorCode) {
        String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onHighAdDisplayFailed\", \"" + placementId + "\", \"" + escapeJsString(errorMessage) + "\", " + errorCode + " )";
        Log.d("LOG_MAX", "cocosAdDisplayFailedCallback evalString: " + evalString);
        Cocos2dxJavascriptJavaBridge.evalString(evalString);
    }

    // Escapes backslashes and double quotes so the text stays inside a JS string literal.
    private static String escapeJsString(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; for example say "hi" becomes say \"hi\". A null text yields null, and the
        // callers' concatenation turns that into the word null inside the JS quotes.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }


    /**
     * Serializes network name, revenue in currency units, precision label and format into a JSON
     * object string, for example Revenue 1.5 for an ad that recorded 1500000 micros. Callers
     * splice it unquoted into the JS call, so script receives an object.
     */
    public static String getAdmobAdJsonString(AdMobAd ad) {
        JSONObject json = new JSONObject();
        json.put("NetworkName", ad.getNetworkName());
        json.put("Revenue", ad.getRevenue());
        json.put("RevenuePrecision", ad.getRevenuePrecision());
        json.put("AdFormat", ad.getFormat());

        Log.d("LOG_MAX", "getAdmobAdJsonString init: " + json.toJSONString());

        return json.toJSONString();
    }

    /**
     * Uses the same four keys as getAdmobAdJsonString but reads an AppLovin MaxAd; the format is
     * converted with toString so the JSON holds a string.
     */
    public static String getMaxAdJsonString(final MaxAd ad) {
        JSONObject json = new JSONObject();
        json.put("NetworkName", ad.getNetworkName());
        json.put("Revenue", ad.getRevenue());
        json.put("RevenuePrecision", ad.getRevenuePrecision());
        json.put("AdFormat", ad.getFormat().toString());

        Log.d("LOG_MAX", "getMaxAdJsonString init: " + json.toJSONString());

        return json.toJSONString();
    }


    public static String getPlacementID() {
        Log.d("LOG_MAX", "getPlacementID: " + rewardPlacementID);
        return rewardPlacementID;
    }

    /**
     * Despite its name, it checks the rewarded ad for rewardPlacementID and creates it through
     * AdMediationNative only when checkRewardedAdCreated reports none. The argument is not read.
     */
    public static void checkAndCreateInterstitialAd(String placementID) {
        Log.d("LOG_MAX", "checkAndCreateRewardHighAd: " + rewardPlacementID);

        if (!AdMediationNative.checkRewardedAdCreated(rewardPlacementID)) {
            AdMediationNative.createRewardedAd(rewardPlacementID);
        }
    }

    /**
     * Does the same check-then-create as checkAndCreateInterstitialAd, again keyed by
     * rewardPlacementID rather than the argument.
     */
    public static void checkAndCreateRewardAd(String placementID) {
        Log.d("LOG_MAX", "checkAndCreateRewardAd: " + rewardPlacementID);

        if (!AdMediationNative.checkRewardedAdCreated(rewardPlacementID)) {
            AdMediationNative.createRewardedAd(rewardPlacementID);
        }
    }

    /**
     * The create check runs first, so a load can be requested before any separate create call has
     * been made.
     */
    public static void interstitial_LoadAD(String placementID) {
        checkAndCreateRewardAd(rewardPlacementID);
        Log.d("LOG_MAX", "reward_High_LoadAD: " + rewardPlacementID);
        AdMediationNative.loadAd(rewardPlacementID);
    }

    /**
     * Shows the rewarded ad with no custom data; the outcome comes back through the onAd event
     * methods below.
     */
    public static void interstitial_ShowAD(String placementID) {
        AdMediationNative.showAd(rewardPlacementID, null, null);
    }


    /**
     * Passes both custom strings through to AdMediationNative.showAd together with
     * rewardPlacementID.
     */
    public static void interstitial_ShowADWithCustomData(String placementID, String customData0, String customData1) {
        AdMediationNative.showAd(rewardPlacementID, customData0, customData1);
    }

    public static void onAdClicked(AdMobAd ad) {
        Log.d("LOG_MAX", "onAdClicked: " + ad.getAdUnitId());
    }

    /**
     * Reads the message and code now, while the error object is at hand, and posts them to the GL
     * thread as onReward_onHighAdDisplayFailed.
     */
    public static void onAdDisplayFailed(AdMobAd ad, AdError error) {
        Log.d("LOG_MAX", "onAdDisplayFailed: " + ad.getAdUnitId() + " " + error.getMessage() + " " + error.getCode());

        app.runOnGLThread(new Runnable() {
            String placementId;
            String errorMessage;
            int errorCode;

            // withArgs copies the values into the Runnable's fields and returns the Runnable, so
            // the posted task carries them without needing final locals.
            public Runnable withArgs(String placementId, String errorMessage, int errorCode) {
                this.placementId = placementId;
                this.errorMessage = errorMessage;
                this.errorCode = errorCode;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onHighAdDisplayFailed\", \"" + placementId + "\", \"" + escapeJsString(errorMessage) + "\", " + errorCode + " )";
                Log.d("LOG_MAX", "onAdDisplayFailed evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }.withArgs(rewardPlacementID, error.getMessage(), error.getCode()));
    }

    public static void onAdDisplayed(AdMobAd ad) {
        Log.d("LOG_MAX", "onAdDisplayed: " + ad.getAdUnitId());

        app.runOnGLThread(new Runnable() {
            String placementId;

            public Runnable withArgs(String placementId) {
                this.placementId = placementId;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onHighAdDisplayed\", \"" + placementId + "\")";
                Log.d("LOG_MAX", "onAdDisplayed evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }.withArgs(rewardPlacementID));
    }

    /**
     * Posts two script calls in order, first onReward_onUserRewarded and then
     * onReward_onHighAdHidden, both with the same JSON. The JSON is built on the calling thread,
     * so it holds the revenue values as they are at this call, not when the GL tasks run.
     */
    public static void onAdHidden(AdMobAd ad) {
        Log.d("LOG_MAX", "onAdHidden: " + ad.getAdUnitId());

        Log.d("LOG_MAX", "onAdHidden getNetworkName: " + ad.getNetworkName());
        Log.d("LOG_MAX", "onAdHidden getFormat: " + ad.getFormat());
        Log.d("LOG_MAX", "onAdHidden getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d("LOG_MAX", "onAdHidden getRevenue: " + ad.getRevenue());

        String adJsonString = MaxADRewardHighADPlugIn.getAdmobAdJsonString(ad);

        app.runOnGLThread(new Runnable() {
            String placementId;
            String adJsonString;

            public Runnable withArgs(String placementId, String adJsonString) {
                this.placementId = placementId;
                this.adJsonString = adJsonString;

                return this;
            }

            @Override
            public void run() {
                // adJsonString is inserted without quotes so it arrives in script as an object
                // literal.
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onUserRewarded\", \"" + placementId + "\", " + adJsonString + " )";
                Log.d("LOG_MAX", "onUserRewarded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }.withArgs(rewardPlacementID, adJsonString));

        app.runOnGLThread(new Runnable() {
            String placementId;
            String adJsonString;

            public Runnable withArgs(String placementId, String adJsonString) {
                this.placementId = placementId;
                this.adJsonString = adJsonString;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onHighAdHidden\", \"" + placementId + "\", " + adJsonString + ")";
                Log.d("LOG_MAX", "onAdHidden evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }.withArgs(rewardPlacementID, adJsonString));
    }

    /**
     * Follows the same capture-and-post pattern as onAdDisplayFailed and reports the failure as
     * onReward_onHighAdLoadFailed.
     */
    public static void onAdLoadFailed(AdMobAd ad, LoadAdError error) {
        Log.d("LOG_MAX", "onAdLoadFailed: " + ad.getAdUnitId() + " " + error.getMessage());

        app.runOnGLThread(new Runnable() {
            String placementId;
            String errorMessage;
            int errorCode;

            public Runnable withArgs(String placementId, String errorMessage, int errorCode) {
                this.placementId = placementId;
                this.errorMessage = errorMessage;
                this.errorCode = errorCode;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onHighAdLoadFailed\", \"" + placementId + "\", \"" + escapeJsString(errorMessage) + "\", " + errorCode + " )";
                Log.d("LOG_MAX", "onAdLoaded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }.withArgs(rewardPlacementID, error.getMessage(), error.getCode()));

    }

    /**
     * The ad JSON is built and logged, but the onReward_onHighAdLoaded script call carries only
     * the placement id.
     */
    public static void onAdLoaded(AdMobAd ad) {
        Log.d("LOG_MAX", "onAdLoaded: " + ad.getAdUnitId());

        Log.d("LOG_MAX", "onAdLoaded getNetworkName: " + ad.getNetworkName());
        Log.d("LOG_MAX", "onAdLoaded getFormat: " + ad.getFormat());
        Log.d("LOG_MAX", "onAdLoaded getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d("LOG_MAX", "onAdLoaded getRevenue: " + ad.getRevenue());

        String adJsonString = MaxADRewardHighADPlugIn.getAdmobAdJsonString(ad);

        app.runOnGLThread(new Runnable() {
            String placementId;

            public Runnable withArgs(String placementId) {
                this.placementId = placementId;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onHighAdLoaded\", \"" + placementId + "\")";
                Log.d("LOG_MAX", "onAdLoaded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }.withArgs(rewardPlacementID));
    }

    /**
     * Logs the reward details, including the currency code, and sends onReward_onHighUserRewarded
     * with JSON from MaxADInterstitialADPlugIn.getAdmobAdJsonString.
     */
    public static void onUserRewarded(AdMobAd ad) {
        Log.d("LOG_MAX", "Reward onUserRewarded: " + ad.getAdUnitId());

        Log.d("LOG_MAX", "onUserRewarded getNetworkName: " + ad.getNetworkName());
        Log.d("LOG_MAX", "onUserRewarded getFormat: " + ad.getFormat());
        Log.d("LOG_MAX", "onUserRewarded getRevenuePrecision: " + ad.getRevenuePrecision());
        Log.d("LOG_MAX", "onUserRewarded getRevenue: " + ad.getRevenue());
        Log.d("LOG_MAX", "onUserRewarded getRevenueCurrencyCode: " + ad.getRevenueCurrencyCode());

        String adJsonString = MaxADInterstitialADPlugIn.getAdmobAdJsonString(ad);

        app.runOnGLThread(new Runnable() {
            String placementId;
            String adJsonString;

            public Runnable withArgs(String placementId, String adJsonString) {
                this.placementId = placementId;
                this.adJsonString = adJsonString;

                return this;
            }

            @Override
            public void run() {
                String evalString = "nativeJSBridge.callBrigeFunc(\"onReward_onHighUserRewarded\", \"" + placementId + "\", " + adJsonString + " )";
                Log.d("LOG_MAX", "onReward_onHighUserRewarded evalString: " + evalString);
                Cocos2dxJavascriptJavaBridge.evalString(evalString);
            }
        }.withArgs(rewardPlacementID, adJsonString));
    }

    /**
     * Package-private setup that records this instance and the activity. It must be called before
     * any event method; otherwise app is null when those methods post.
     */
    void init(final AppActivity activity) {
        Log.d("LOG_MAX", "MaxADRewardHighADPlugIn init: ");
        inst = this;
        app = activity;

    }
}
