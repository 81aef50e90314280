package org.cocos2dx.javascript;

import androidx.multidex.MultiDexApplication;

import com.onesignal.OSDeviceState;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

/**
 * onCreate runs before any activity, so notification setup is in place before the first
 * notification is opened.
 */
public class ApplicationClass extends MultiDexApplication {

    // Replace with OneSignal App ID
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    // Additional Data obtained from Notification Opened
    private static String oneSignalAdditionalData = "";
    /**
     * Both values start as "" and change only when a notification is opened.
     */
    private static String oneSignalNotificationData = "";

    public static String oneSignalGetAdditionalData(){
        return oneSignalAdditionalData;
    }

    public static String oneSignalGetNotificationData(){
        return oneSignalNotificationData;
    }

    public static String oneSignalGetUserID(){
        OSDeviceState deviceState = OneSignal.getDeviceState();
        // get more params for debugging
        deviceState.b();
        deviceState.c();
        deviceState.d();
        deviceState.a();
        deviceState.g();
        deviceState.f();
        return deviceState.getUserId();
    }

    /**
     * Only the additional data is reset; the notification data keeps its last value.
     */
    public static void oneSignalResetAdditionalData(){
        oneSignalAdditionalData = "";
    }

    public static void oneSignalSetSubscribe(float pValue){
        // value = 1.0f (enabled) value = 0.0f (disabled)
        boolean pFlag = pValue != 1.0f;
        // Any value other than exactly 1.0f, such as 0.5f or NaN, makes the flag true.
        OneSignal.disablePush(pFlag);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.initWithContext(this);
        // Must come after initWithContext(this), which receives the application context first.
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        OneSignal.W1(true);

        // oneSignal: handle notification opened
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                // extract data
                if(result.getNotification()!=null)
                {
                    // When the notification carries no additional data, the previous value is kept
                    // rather than cleared.
                    if(result.getNotification().getAdditionalData()!=null) oneSignalAdditionalData = result.getNotification().getAdditionalData().toString();
                    // Assigned on every open, so it can become null even though it starts as "".
                    oneSignalNotificationData = result.getNotification().getRawPayload();
                }
            }
        });
    }

}
