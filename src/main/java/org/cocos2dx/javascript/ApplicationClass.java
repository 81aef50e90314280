package org.cocos2dx.javascript;

import androidx.multidex.MultiDexApplication;

import com.onesignal.E1_2;
import com.onesignal.Z0_2;
import com.onesignal.r0_2;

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
        r0_2 onesignalID =  E1_2.a0();
        // get more params for debugging
        onesignalID.b();
        onesignalID.c();
        onesignalID.d();
        onesignalID.a();
        onesignalID.g();
        onesignalID.f();
        return onesignalID.e();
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
        E1_2.G(pFlag);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable verbose OneSignal logging to debug issues if needed.
        E1_2.K1(E1_2.y_2.VERBOSE, E1_2.y_2.NONE);
        // OneSignal Initialization
        E1_2.P0(this);
        // Must come after P0(this), which receives the application context first.
        E1_2.H1(ONESIGNAL_APP_ID);
        E1_2.W1(true);

        // oneSignal: handle notification opened
        E1_2.L1(new E1_2.A_2() {
            @Override
            public void a(Z0_2 notification) {
                // extract data
                if(notification.d()!=null)
                {
                    // When the notification carries no additional data, the previous value is kept
                    // rather than cleared.
                    if(notification.d().d()!=null) oneSignalAdditionalData = notification.d().d().toString();
                    // Assigned on every open, so it can become null even though it starts as "".
                    oneSignalNotificationData = notification.d().i();
                }
            }
        });
    }

}
