package Q2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Stand-in for the sign-in SDK's game-request dialog: the request screen is started for a result,
 * and an OK answer carries the request id as its first word (none: null).
 */
public class a_2 {
    static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Can the dialog be shown. */
    public static boolean m() {
        return true;
    }

    /** Registers the callback. */
    public void h(CallbackManager callbackManager, FacebookCallback<d_2> callback) {
        callbackManager.register(REQUEST_CODE, callback, words -> new d_2(words == null ? null : words.get(0)));
    }

    /** Shows the dialog. */
    public void j(GameRequestContent content) {
        Log.d("GameRequestDialog", "game request screen: " + content);
        activity.startActivityForResult(new Intent("facebook.gamerequest"), REQUEST_CODE);
    }

    /** The result of a game request: its id. */
    public static class d_2 {
        private final String requestId;

        d_2(String requestId) {
            this.requestId = requestId;
        }

        public String a() {
            return requestId;
        }
    }
}
