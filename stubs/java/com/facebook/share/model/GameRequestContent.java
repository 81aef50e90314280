package com.facebook.share.model;

import java.util.List;

/** Stand-in for the sign-in SDK's game request: message, title, object, data, recipients. */
public class GameRequestContent {
    /**
     * Only SEND here; the SDK's ActionType also has ASKFOR, TURN and INVITE.
     */
    public enum ActionType { SEND }

    /**
     * Only APP_NON_USERS here; the SDK's Filters also has APP_USERS and EVERYBODY.
     */
    public enum Filters { APP_NON_USERS }

    private final Builder values;

    GameRequestContent(Builder values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "message " + values.message + ", title " + values.title + ", object " + values.objectId
                + ", data " + values.data + ", recipients " + values.recipients
                + ", action " + values.actionType + ", filters " + values.filters;
    }

    public static class Builder {
        String message;
        String title;
        String objectId;
        String data;
        List<String> recipients;
        ActionType actionType;
        Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
