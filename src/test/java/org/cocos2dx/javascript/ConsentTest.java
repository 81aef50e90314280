/*
 * Checks how privacy choices and the consent flow reach the ad networks. The system property
 * ump.eea set to true makes the start treat the user as in the EEA, and it is cleared after each
 * test. The network logs read through log() show what each setting passed on. The MobileAds log
 * shows whether ad startup has happened.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.javascript.admediation.GoogleMobileAdsConsentManager;
import org.cocos2dx.testing.AppTestCase;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConsentTest extends AppTestCase {

    @After
    public void outsideTheEea() {
        System.clearProperty("ump.eea");
    }

    @Test
    public void privacyChoicesReachEveryNetwork() {
        start();
        // Outside the EEA the user is not a GDPR user, and ads start at once, logged a single
        // time.
        assertFalse(AdMediationNative.isGDPRUser());
        assertEquals(1, log("MobileAds").size());

        AdMediationNative.setDoNotSell(true);
        // The do-not-sell choice is stored as gad_rdp 1 or 0 in the default preferences and passed
        // on to each network.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_rdp", -1));
        assertTrue(log("AppLovinPrivacySettings").contains("do not sell true"));
        assertTrue(log("Vungle").contains("CCPA status true"));
        assertTrue(log("UnityAds").contains("metadata {privacy.consent=false}"));
        assertTrue(log("Fyber").contains("US privacy string 1YYN"));
        assertTrue(log("IronSource").contains("metadata do_not_sell = true"));
        AdMediationNative.setDoNotSell(false);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_rdp", -1));
        assertTrue(log("Fyber").contains("US privacy string 1YNY"));

        // The TC string stored under IABTCF_TCString is what setHasUserConsent passes on along
        // with the consent.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "TC1").commit();
        AdMediationNative.setHasUserConsent(true);
        assertTrue(log("UnityAds").contains("metadata {gdpr.consent=true}"));
        assertTrue(log("Vungle").contains("GDPR status true v1.0.0"));
        assertTrue(log("Fyber").containsAll(Arrays.asList("GDPR consent true", "GDPR consent string TC1")));
        assertTrue(log("InMobi").contains("consent {\"gdpr_consent_available\":true,\"gdpr\":\"1\"}"));
        assertTrue(log("IronSource").contains("consent true"));

        controller.pause().resume();
        List<String> ironSource = log("IronSource");
        // Pause and resume are forwarded, so they are the last two entries of that network's log.
        assertEquals(Arrays.asList("onPause", "onResume"), ironSource.subList(ironSource.size() - 2, ironSource.size()));
    }

    @Test
    public void anEeaUserConsentsInTheFlowBeforeAdsStart() {
        System.setProperty("ump.eea", "true");
        start();
        assertTrue(AdMediationNative.isGDPRUser());
        // In the EEA, ads do not start until the consent flow has run.
        assertTrue(log("MobileAds").isEmpty());

        AtomicInteger calls = new AtomicInteger();
        AdMediationNative.showAppLovinConsentFlow(calls::incrementAndGet);
        idle();
        assertTrue(log("UMP").contains("consent form shown: the user consents"));
        assertTrue(log("IronSource").contains("consent true"));
        assertEquals(1, log("MobileAds").size());
        // The flow shows the consent form, passes the consent on, starts ads once and calls back
        // once.
        assertEquals(1, calls.get());
        assertTrue(GoogleMobileAdsConsentManager.getInstance(activity).isPrivacyOptionsRequired());

        GoogleMobileAdsConsentManager.getInstance(activity).showPrivacyOptionsForm(activity, error -> calls.incrementAndGet());
        idle();
        // The privacy options form calls back as well, which brings the count to 2.
        assertEquals(2, calls.get());
    }

    @Test
    public void withoutNetworkTheStartCheckAsksForConsentAndTheFlowStillCallsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        // With no active network, the start treats the user as a GDPR user.
        assertTrue(AdMediationNative.isGDPRUser());
        assertTrue(log("MobileAds").isEmpty());

        AtomicInteger calls = new AtomicInteger();
        AdMediationNative.showAppLovinConsentFlow(calls::incrementAndGet);
        idle();
        assertEquals(1, calls.get());
        assertTrue(log("IronSource").contains("consent true"));
        // The flow still calls back and passes consent on, but ads stay unstarted.
        assertTrue(log("MobileAds").isEmpty());
    }
}
