package com.onesignal;

/** Stand-in for the push service's device state: plain fields of this device. */
public class OSDeviceState {
    boolean pushDisabled;
    boolean subscribed;
    boolean privacyConsentRequired;
    String userId;
    String pushToken;
    String emailUserId;

    public boolean a() {
        return pushDisabled;
    }

    public boolean b() {
        return subscribed;
    }

    public boolean c() {
        return privacyConsentRequired;
    }

    public String d() {
        return pushToken;
    }

    public String getUserId() {
        return userId;
    }

    public String f() {
        return emailUserId;
    }

    public boolean g() {
        return subscribed && !pushDisabled;
    }
}
