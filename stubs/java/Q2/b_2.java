package Q2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the sign-in SDK's share dialog: the share screen is started for a result, and an
 * OK answer carries the post id as its first word (none: null).
 */
public class b_2 {
    static final int REQUEST_CODE = 0xFB03;
    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** Can the dialog show this kind of content. */
    public static boolean n(Class<?> contentType) {
        return true;
    }

    /** Registers the callback. */
    public void h(CallbackManager callbackManager, FacebookCallback<com.facebook.share.a_2> callback) {
        callbackManager.register(REQUEST_CODE, callback,
                words -> new com.facebook.share.a_2(words == null ? null : words.get(0)));
    }

    /** Shows the dialog. */
    public void j(ShareLinkContent content) {
        Log.d("ShareDialog", "share screen: " + content);
        activity.startActivityForResult(new Intent("facebook.share"), REQUEST_CODE);
    }
}
