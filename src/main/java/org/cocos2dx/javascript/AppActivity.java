/*
 * Starts the native bridge and the purchase, login and ad plug-ins when the activity is created.
 * It then passes resume, pause, activity results and memory trims on to them. The bridge gets the
 * activity before anything else is set up, and each lifecycle call reaches the superclass first.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.trident.android.TridentNative;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands itself to the native bridge and the plug-ins, and passes its
 * lifecycle on to them.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TridentNative.setActivity(this);
        // A failed native module load is only logged, so the plug-ins below are still set up.
        try {
            TridentNative.loadNativeModules();
        } catch (Exception e) {
            Log.e("AppActivity", "loadNativeModules failed: " + e);
        }
        IAPPlugIn.Init(this);
        FacebookPlugIn.Init(this);
        // The object is built only for what its constructor does, and the instance is not kept.
        new AdMediationNative(this);
        new MaxADInterstitialADPlugIn().init(this);
        new MaxADRewardADPlugIn().init(this);
        new MaxADInterstitialHighADPlugIn().init(this);
        new MaxADRewardHighADPlugIn().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TridentNative.onResume();
        AdMediationNative.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TridentNative.onPause();
        AdMediationNative.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookPlugIn.onActivityResult(requestCode, resultCode, data);
        TridentNative.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TridentNative.onTrimMemory(level);
    }
}
