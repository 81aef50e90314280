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
public class OneSignal {
    private static final String TAG = "OneSignal";

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static final OSDeviceState deviceState = new OSDeviceState();
    private static OSNotificationOpenedHandler openedHandler;

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
        Log.d(TAG, "log level " + logLevel + ", visual " + visualLevel);
    }

    public static void initWithContext(Context appContext) {
        Log.d(TAG, "init " + appContext.getPackageName());
    }

    public static void setAppId(String appId) {
        // A fresh random id on every call, whereas OneSignal keeps the id its server gave the
        // device.
        deviceState.userId = UUID.randomUUID().toString();
        // Subscribed without a push token, which stays null, whereas OneSignal subscribes only
        // once it has a token.
        deviceState.subscribed = true;
        Log.d(TAG, "app id " + appId + ", user id " + deviceState.userId);
    }

    public static void W1(boolean required) {
        deviceState.privacyConsentRequired = required;
        Log.d(TAG, "privacy consent required " + required);
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void disablePush(boolean disable) {
        deviceState.pushDisabled = disable;
        Log.d(TAG, "push " + (disable ? "disabled" : "enabled"));
    }

    public static OSDeviceState getDeviceState() {
        return deviceState;
    }

    /** The user opens a notification with this payload; its "additionalData" object is its data. */
    public static void openNotification(JSONObject payload) {
        Log.d(TAG, "notification opened " + payload);
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotificationOpenedResult.Notification(payload)));
        }
    }
}
