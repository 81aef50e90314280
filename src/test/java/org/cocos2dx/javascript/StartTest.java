/*
 * Starts AppActivity once and checks that the application class, OneSignal, the Trident native
 * modules, the ads SDK, billing and the rewarded-ad plug-in all came up with it, each judged by
 * what it returns, logs or sends to the script.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.linecorp.trident.android.TridentNative;

import org.cocos2dx.testing.AppTestCase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void theAppComesUpWithEveryPlugInGoing() throws Exception {
        start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationClass);
        assertNotNull(ApplicationClass.oneSignalGetUserID());
        assertSame(activity, TridentNative.activity());
        assertTrue(TridentNative.loadNativeModules());
        // The log line shows that ads were initialised with both the child-directed flag and the
        // under-age flag at 0.
        assertTrue(log("MobileAds").contains("initialize, child-directed 0, under age of consent 0"));

        IAPPlugIn.setProductSkuInfos("{\"productInfos\":[\"gem_100\"]}");
        idle();
        assertEquals("nativeJSBridge.callBrigeFunc(\"onIAPSetProductSkuInfos_AOS\", {})", script());

        MaxADRewardADPlugIn.reward_LoadAD("x");
        idle();
        // The loaded callback names the configured ad unit id, not the "x" passed in.
        assertEquals("nativeJSBridge.callBrigeFunc(\"onReward_onAdLoaded\", \"YOUR_REWARD_AD_UNIT_ID\")", script());
    }
}
