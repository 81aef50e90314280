package org.cocos2dx.host;

import android.content.Intent;

import com.linecorp.trident.android.TridentNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's side of TridentNative: each native call is printed. */
@Implements(TridentNative.class)
public class ShadowTridentNative {

    @Implementation
    protected static void nativeOnActivityEnterBackground() {
        NativeCalls.print("nativeOnActivityEnterBackground");
    }

    @Implementation
    protected static void nativeOnActivityPaused() {
        NativeCalls.print("nativeOnActivityPaused");
    }

    @Implementation
    protected static void nativeOnActivityResult(int requestCode, int resultCode, Intent intent) {
        NativeCalls.print("nativeOnActivityResult", requestCode, resultCode, intent);
    }

    @Implementation
    protected static void nativeOnActivityResume() {
        NativeCalls.print("nativeOnActivityResume");
    }

    @Implementation
    protected static void nativeOnAndroidUiThread(long context) {
        NativeCalls.print("nativeOnAndroidUiThread", context);
    }

    @Implementation
    protected static void nativeRegisterPlugin(String plugin) {
        NativeCalls.print("nativeRegisterPlugin", plugin);
    }
}
