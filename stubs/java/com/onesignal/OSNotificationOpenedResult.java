package com.onesignal;

import org.json.JSONObject;

/** Stand-in for the push service's opened-notification result: it holds the notification. */
public class OSNotificationOpenedResult {
    private final Notification notification;

    OSNotificationOpenedResult(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    /** An opened notification: its additional data and its raw payload. */
    public static class Notification {
        private final JSONObject payload;

        Notification(JSONObject payload) {
            this.payload = payload;
        }

        public JSONObject getAdditionalData() {
            return payload.optJSONObject("additionalData");
        }

        public String getRawPayload() {
            return payload.toString();
        }
    }
}
