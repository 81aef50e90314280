/*
 * Waits for the first profile change after a login, then stops tracking, makes the new profile
 * current and reports a successful login, so getID can then return the id.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

class LoginProfileTracker extends ProfileTracker {
  final LoginCallback loginCallback;

  LoginProfileTracker (LoginCallback _loginCallback) {
    loginCallback = _loginCallback;
  }

  @Override
  protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
    Log.d("FBPlugIn", "login onSuccess: profile track end");
    loginCallback.profileTracker.stopTracking();
    Profile.setCurrentProfile(newProfile);
    FacebookPlugIn.loginProcess(true, "");
  }
}
