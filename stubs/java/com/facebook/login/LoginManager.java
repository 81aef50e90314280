package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.ProfileManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the sign-in SDK's login manager (no sign-in server): the login screen is started
 * for a result; when it answers OK, the granted permissions (the answer's words, or all requested
 * ones) make a new current token, and the profile of the user arrives afterwards on the main
 * looper.
 */
public class LoginManager {
    static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager instance = new LoginManager();

    private List<String> requested = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, this::loggedIn);
    }

    /** Starts the login screen asking for these read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = new ArrayList<>(permissions);
        Log.d("LoginManager", "login screen for " + requested);
        activity.startActivityForResult(new Intent("facebook.login")
                .putStringArrayListExtra("permissions", new ArrayList<>(requested)), REQUEST_CODE);
    }

    /** Logs out: no token, no profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private LoginResult loggedIn(List<String> words) {
        List<String> granted = words == null ? requested : words;
        Set<String> denied = new LinkedHashSet<>(requested);
        denied.removeAll(granted);
        Set<String> permissions = new LinkedHashSet<>();
        if (AccessToken.getCurrentAccessToken() != null) {
            permissions.addAll(AccessToken.getCurrentAccessToken().getPermissions());
        }
        permissions.addAll(granted);
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), permissions, false));
        if (ProfileManager.getInstance().getCurrentProfile() == null) {
            String id = Long.toString(new Random().nextLong() & Long.MAX_VALUE);
            new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(new Profile(id)));
        }
        return new LoginResult(denied);
    }
}
