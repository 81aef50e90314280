/*
 * Checks the ad plug-ins end to end: loading and showing each interstitial and rewarded kind, and
 * the bridge scripts each event sends to the game. It covers readiness after a show, a failure or
 * a destroy, and the load rules of a single ad. Each test starts the activity and drains the
 * scripts the start produced. The ad unit ids below are those the plug-ins report in their
 * scripts.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdError;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.admediation.AdMobAd;
import org.cocos2dx.javascript.admediation.AdMobAdListener;
import org.cocos2dx.javascript.admediation.AdMobInterAd;
import org.cocos2dx.javascript.admediation.AdMobRewardAd;
import org.cocos2dx.testing.AppTestCase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class AdsTest extends AppTestCase {
    private static final String SHARED = "ca-app-pub-0000000000000000/0000000000";
    private static final String REWARD = "YOUR_REWARD_AD_UNIT_ID";
    private static final String HIGH = "YOUR_INTERSTITIAL_HIGH_AD_UNIT_ID";

    @Before
    public void started() {
        start();
        scripts();
    }

    private static String call(String event, String placementId) {
        // Builds the start of a bridge script up to the placement id, leaving the closing
        // parenthesis or the error arguments to the caller.
        return "nativeJSBridge.callBrigeFunc(\"" + event + "\", \"" + placementId + "\"";
    }

    /** The events of the scripts, and the ad JSON each one carries, if any. */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (String script : scripts()) {
            // The event name is the text between the first two quotes. A script with a JSON
            // argument adds its AdFormat, as in "onReward_onUserRewarded REWARDED".
            String event = script.split("\"")[1];
            events.add(script.contains("{") ? event + " " + json(script).getString("AdFormat") : event);
        }
        return events;
    }

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        MaxADInterstitialADPlugIn.interstitial_LoadAD("x");
        idle();
        assertEquals(call("onInterstitial_onAdLoaded", SHARED) + ")", script());
        assertTrue(AdMediationNative.isAdReady(SHARED));

        MaxADInterstitialADPlugIn.interstitial_ShowAD("x");
        idle();
        List<String> scripts = scripts();
        assertEquals(call("onInterstitial_onAdDisplayed", SHARED) + ")", scripts.get(0));
        assertTrue(scripts.get(1).startsWith(call("onInterstitia_onAdHidden", SHARED)));
        JSONObject ad = json(scripts.get(1));
        assertEquals("", ad.getString("NetworkName"));
        assertEquals(0.0, ad.getDouble("Revenue"), 0);
        assertEquals("UNKNOWN", ad.getString("RevenuePrecision"));
        assertEquals("INTER", ad.getString("AdFormat"));
        // Showing spends the ad, so it is no longer ready and a second show sends no script.
        assertFalse(AdMediationNative.isAdReady(SHARED));

        MaxADInterstitialADPlugIn.interstitial_ShowAD("x");
        idle();
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void rewardedLoadsShowsAndRewards() throws Exception {
        MaxADRewardADPlugIn.reward_LoadAD("x");
        // The show is asked for right after the load, before the looper runs. Of the two show
        // requests, one display and one reward result.
        MaxADRewardADPlugIn.reward_ShowAD("x");
        idle();
        MaxADRewardADPlugIn.reward_ShowAD("x");
        idle();
        assertEquals(Arrays.asList("onReward_onAdLoaded", "onReward_onAdDisplayed",
                "onReward_onUserRewarded REWARDED", "onReward_onAdHidden REWARDED"), events());
    }

    @Test
    public void highInterstitialLoadsAndShows() throws Exception {
        MaxADInterstitialHighADPlugIn.interstitial_LoadAD("x");
        idle();
        MaxADInterstitialHighADPlugIn.interstitial_ShowAD("x");
        idle();
        assertEquals(Arrays.asList("onInterstitial_onHighAdLoaded", "onInterstitial_onHighAdDisplayed",
                "onInterstitia_onHighAdHidden INTER"), events());
    }

    @Test
    public void highRewardedSharesItsIdSoTheInterstitialPlugInGetsAllButTheReward() throws Exception {
        // The high rewarded plug-in uses the shared interstitial id, so its load, display and hide
        // arrive under interstitial event names. Only the reward carries its own name, and the
        // AdFormat is still REWARDED.
        MaxADRewardHighADPlugIn.interstitial_LoadAD("x");
        idle();
        MaxADRewardHighADPlugIn.interstitial_ShowAD("x");
        idle();
        assertEquals(Arrays.asList("onInterstitial_onAdLoaded", "onInterstitial_onAdDisplayed",
                "onReward_onHighUserRewarded REWARDED", "onInterstitia_onAdHidden REWARDED"), events());
    }

    @Test
    public void aLoadWithoutNetworkFailsWithItsCodeAndCanBeRetried() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MaxADRewardADPlugIn.reward_LoadAD("x");
        idle();
        // A load with no active network fails with a message and code 2. The same plug-in loads
        // normally once the network is back.
        assertEquals(call("onReward_onAdLoadFailed", REWARD) + ", \"Network error: no active network.\", 2 )", script());

        shadowOf(cm).setActiveNetworkInfo(network);
        MaxADRewardADPlugIn.reward_LoadAD("x");
        idle();
        assertEquals(call("onReward_onAdLoaded", REWARD) + ")", script());
    }

    @Test
    public void aShowOnAFinishingActivityFails() throws Exception {
        MaxADInterstitialHighADPlugIn.interstitial_LoadAD("x");
        idle();
        // Drains the load script so that only the show's outcome remains.
        scripts();
        activity.finish();
        // showAd accepts the request for a ready ad and reports the failure later, through a
        // script with code 3. The failed ad is then not ready.
        assertTrue(AdMediationNative.showAd(HIGH, null));
        idle();
        assertEquals(call("onInterstitia_onHighAdDisplayFailed", HIGH) + ", \"The activity is finishing.\", 3 )", script());
        assertFalse(AdMediationNative.isAdReady(HIGH));
    }

    @Test
    public void destroyedAndUnknownAdsAreNotReady() {
        MaxADRewardADPlugIn.reward_LoadAD("x");
        idle();
        AdMediationNative.destroyAd(REWARD);
        assertFalse(AdMediationNative.isAdReady(REWARD));
        // A destroyed ad is not ready, and showing an id that has no ad returns false.
        assertFalse(AdMediationNative.showAd("unknown-id", "x"));
    }

    @Test
    public void aListenerLoadsTheNextAdWhenOneIsHidden() {
        // A proxy listener that loads again on every hide, so after each show the ad is available
        // again.
        AdMobAdListener listener = (AdMobAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdMobAdListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdHidden")) {
                        ((AdMobAd) args[0]).loadAd();
                    }
                    return null;
                });
        for (AdMobAd ad : Arrays.asList(new AdMobInterAd(activity, "unit"), new AdMobRewardAd(activity, "unit"))) {
            ad.setListener(listener);
            ad.loadAd();
            idle();
            assertTrue(ad.showAd());
            idle();
            assertTrue(ad.getFormat(), ad.isAdAvailable());
        }
    }

    @Test
    public void anAdLoadsOnceAndAnEmptyUnitIdFails() {
        List<String> events = new ArrayList<>();
        AdMobAdListener listener = (AdMobAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdMobAdListener.class}, (proxy, method, args) -> {
                    // Records each listener call with the ad's format, plus the error code when
                    // the call carries an error.
                    events.add(method.getName() + " " + ((AdMobAd) args[0]).getFormat()
                            + (args.length > 1 ? " " + ((AdError) args[1]).getCode() : ""));
                    return null;
                });
        for (AdMobAd ad : Arrays.asList(new AdMobInterAd(activity, "unit"), new AdMobRewardAd(activity, "unit"),
                new AdMobInterAd(activity, ""))) {
            ad.setListener(listener);
            // Each ad gets three loads: two back to back, then one after the first has finished.
            // The valid units report one load each, and the empty unit fails on the first load and
            // again on the third.
            ad.loadAd();
            ad.loadAd();
            idle();
            ad.loadAd();
            idle();
        }
        // a held ad and a load in flight stop a load; a failed one does not
        assertEquals(Arrays.asList("onAdLoaded INTER", "onAdLoaded REWARDED",
                "onAdLoadFailed INTER 1", "onAdLoadFailed INTER 1"), events);
    }
}
