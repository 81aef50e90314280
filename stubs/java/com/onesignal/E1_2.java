package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the push service's entry point (no push server): it keeps the app id, gives the
 * device a user id, keeps the subscription flag and the opened handler, and opens a notification
 * from a JSON payload when the host says so.
 */
public class E1_2 {
    private static final String TAG = "OneSignal";

    public enum y_2 { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface A_2 {
        void a(Z0_2 result);
    }

    private static final r0_2 deviceState = new r0_2();
    private static A_2 openedHandler;

    public static void K1(y_2 logLevel, y_2 visualLevel) {
        Log.d(TAG, "log level " + logLevel + ", visual " + visualLevel);
    }

    public static void P0(Context appContext) {
        Log.d(TAG, "init " + appContext.getPackageName());
    }

    public static void H1(String appId) {
        deviceState.userId = UUID.randomUUID().toString();
        deviceState.subscribed = true;
        Log.d(TAG, "app id " + appId + ", user id " + deviceState.userId);
    }

    public static void W1(boolean required) {
        deviceState.privacyConsentRequired = required;
        Log.d(TAG, "privacy consent required " + required);
    }

    public static void L1(A_2 handler) {
        openedHandler = handler;
    }

    public static void G(boolean disable) {
        deviceState.pushDisabled = disable;
        Log.d(TAG, "push " + (disable ? "disabled" : "enabled"));
    }

    public static r0_2 a0() {
        return deviceState;
    }

    /** The user opens a notification with this payload; its "additionalData" object is its data. */
    public static void openNotification(JSONObject payload) {
        Log.d(TAG, "notification opened " + payload);
        if (openedHandler != null) {
            openedHandler.a(new Z0_2(new Z0_2.Notification(payload)));
        }
    }
}
