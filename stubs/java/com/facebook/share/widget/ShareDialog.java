package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the sign-in SDK's share dialog: the share screen is started for a result, and an
 * OK answer carries the post id as its first word (none: null).
 */
public class ShareDialog {
    static final int REQUEST_CODE = 0xFB03;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Can the dialog show this kind of content. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, words -> new Sharer.Result(words == null ? null : words.get(0)));
    }

    public void show(ShareLinkContent content) {
        Log.d("ShareDialog", "share screen: " + content);
        activity.startActivityForResult(new Intent("facebook.share"), REQUEST_CODE);
    }
}
