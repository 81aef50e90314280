package com.onesignal;

import org.json.JSONObject;

/** Stand-in for the push service's opened-notification result: it holds the notification. */
public class Z0_2 {
    private final Notification notification;

    Z0_2(Notification notification) {
        this.notification = notification;
    }

    public Notification d() {
        return notification;
    }

    /** An opened notification: its additional data and its raw payload. */
    public static class Notification {
        private final JSONObject payload;

        Notification(JSONObject payload) {
            this.payload = payload;
        }

        public JSONObject d() {
            return payload.optJSONObject("additionalData");
        }

        public String i() {
            return payload.toString();
        }
    }
}
