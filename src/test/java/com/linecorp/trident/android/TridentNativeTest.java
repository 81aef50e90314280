/*
 * Checks that activity lifecycle events and UI-thread requests reach the engine's native side as
 * recorded calls. It also checks that they are held back while the engine is stopped or there is
 * no activity. Each test starts the activity, marks the engine started and clears the recorded
 * calls. Private members are reached through reflection.
 */
package com.linecorp.trident.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.host.NativeCalls;
import org.cocos2dx.testing.AppTestCase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TridentNativeTest extends AppTestCase {

    @Before
    public void engineStarted() {
        start();
        TridentNative.setStarted(true);
        NativeCalls.calls.clear();
    }

    @After
    public void engineStopped() {
        TridentNative.setStarted(false);
    }

    /**
     * Calls the private runOnUiThread, which queues the native UI-thread callback carrying the
     * given value.
     */
    private static void runOnUiThread(long context) throws Exception {
        Method method = TridentNative.class.getDeclaredMethod("runOnUiThread", long.class);
        method.setAccessible(true);
        method.invoke(null, context);
    }

    @Test
    public void theLifecycleReachesTheEngine() throws Exception {
        assertSame(activity, TridentNative.activity());
        assertTrue(TridentNative.loadNativeModules());

        controller.pause().resume();
        // Level 20, the UI-hidden level, reaches the engine as an enter-background call.
        activity.onTrimMemory(20);
        runOnUiThread(42);
        idle();
        TridentNative.startIntent(new Intent(Intent.ACTION_VIEW), 7);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());

        assertEquals(Arrays.asList("nativeOnActivityPaused()", "nativeOnActivityResume()",
                "nativeOnActivityEnterBackground()", "nativeOnAndroidUiThread(42)",
                "nativeOnActivityResult(7, -1, Intent {  })"), NativeCalls.calls);
    }

    @Test
    public void actionsWithoutAnActivityWaitForTheNextResume() throws Exception {
        Field activityField = TridentNative.class.getDeclaredField("m_activity");
        activityField.setAccessible(true);
        // Clearing the activity field means the UI-thread request that follows finds no activity,
        // so it is held.
        activityField.set(null, null);
        runOnUiThread(7);
        idle();
        assertEquals(Collections.emptyList(), NativeCalls.calls);

        TridentNative.setActivity(activity);
        TridentNative.onResume();
        idle();
        // The held request runs on resume, ahead of the resume notice itself.
        assertEquals(Arrays.asList("nativeOnAndroidUiThread(7)", "nativeOnActivityResume()"), NativeCalls.calls);
        TridentNative.onResume();
        idle();
        // A second resume adds only its own notice, so the held request ran once: 2 + 1 = 3 calls.
        assertEquals(3, NativeCalls.calls.size());
    }

    @Test
    public void onlyUiHiddenLevelsAndAStartedEngineReachNative() {
        // Level 15 with a started engine gives no call. Level 80, a pause and an activity result
        // with a stopped engine give none either.
        activity.onTrimMemory(15);
        TridentNative.setStarted(false);
        activity.onTrimMemory(80);
        controller.pause();
        TridentNative.onActivityResult(1, 0, null);
        assertEquals(Collections.emptyList(), NativeCalls.calls);
    }
}
