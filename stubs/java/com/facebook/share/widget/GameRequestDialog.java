package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the sign-in SDK's game-request dialog: the request screen is started for a result,
 * and an OK answer carries the request id as its first word (none: null).
 */
public class GameRequestDialog {
    static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** Can the dialog be shown. */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, words -> new Result(words == null ? null : words.get(0)));
    }

    public void show(GameRequestContent content) {
        Log.d("GameRequestDialog", "game request screen: " + content);
        activity.startActivityForResult(new Intent("facebook.gamerequest"), REQUEST_CODE);
    }

    /** The result of a game request: its id. */
    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
