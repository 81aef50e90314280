/*
 * Receives the result of each LoginManager read-permission request and turns it into a JS event.
 * It routes by FacebookPlugIn.loginRequestMode as it stands when the callback fires: 0 goes to
 * loginProcess, and any other value goes to onRequestReadPerm. A login success that arrives before
 * the profile has loaded is reported later by LoginProfileTracker instead.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ProfileManager;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;

class LoginCallback implements FacebookCallback<LoginResult> {
  /**
   * Set only when a login succeeds before the profile has loaded; LoginProfileTracker reads it
   * back to stop itself.
   */
  ProfileTracker profileTracker;

  @Override
  public void onSuccess(LoginResult loginResult) {
    Log.d("FBPlugIn", "login onSuccess: " + FacebookPlugIn.loginRequestMode);

    if ( FacebookPlugIn.loginRequestMode == 0)
    {
      // wait for the profile to load before reporting the login
      if (ProfileManager.getInstance().getCurrentProfile() == null) {
        Log.d("FBPlugIn", "login onSuccess: profile is null");
        profileTracker = new LoginProfileTracker(this);
        Log.d("FBPlugIn", "login onSuccess: profile track start");
        profileTracker.startTracking();
      } else {
        Log.d("FBPlugIn", "login onSuccess: profile ok");
        FacebookPlugIn.loginProcess(true, "");
      }
    }
    else
    {
      Log.d("FBPlugIn", "login onSuccess deniedPerm cnt: " + loginResult.getRecentlyDeniedPermissions().size());
      // A permission request reports success only when no permission was denied; any denied one
      // makes it "denied".
      if ( loginResult.getRecentlyDeniedPermissions().size() == 0 )
        FacebookPlugIn.onRequestReadPerm(true, "success");
      else
        FacebookPlugIn.onRequestReadPerm(false, "denied");
    }
  }

  @Override
  public void onCancel() {
    if ( FacebookPlugIn.loginRequestMode == 0)
    {
      Log.d("FBPlugIn", "login onCancel...");
      FacebookPlugIn.loginProcess(false, "user cancel");
    }
    else
      FacebookPlugIn.onRequestReadPerm(false, "user cancel");
  }

  @Override
  public void onError(FacebookException error) {
    // In permission mode JS gets the fixed msg "error occur" instead of the SDK error text that
    // login mode passes.
    if ( FacebookPlugIn.loginRequestMode == 0)
    {
      Log.d("FBPlugIn", "login error... " + error.toString());
      FacebookPlugIn.loginProcess(false, error.toString());
    }
    else
      FacebookPlugIn.onRequestReadPerm(false, "error occur");
  }
}
