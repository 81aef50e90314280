/*
 * Bridges the Facebook Android SDK to the Cocos2d-x JavaScript side. JS calls the static methods
 * to log in, ask for read permissions, read the token, profile id and granted permissions, share a
 * link or send game requests. Results return as JSON strings evaluated through
 * nativeJSBridge.callBrigeFunc. Init must run first, because it stores the activity and builds the
 * one CallbackManager that the login, game request and share callbacks all register on, and the
 * host activity must forward its results through onActivityResult. loginRequestMode is shared with
 * LoginCallback, which reads it to choose between the onFBLogin and onFBRequestReadPermissions
 * events.
 */
package org.cocos2dx.javascript;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileManager;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FacebookPlugIn {
  /**
   * Init gives app and activity the same value; app posts the JS callbacks, while activity builds
   * the dialogs and starts login.
   */
  private static AppActivity app;
  private static AppActivity activity;
  /**
   * Login, requestDialog and shareDialog all register on this one instance, so onActivityResult
   * completes all three flows through it.
   */
  private static CallbackManager callbackManager;
  private static CallbackManager gameRequestCallbackManager;
  private static ShareDialog shareDialog;
  private static GameRequestDialog requestDialog;

  // 0: login, 1: read permission request
  static int loginRequestMode;

  /**
   * Must run before any other method here, since onActivityResult, the dialogs and the result
   * helpers all dereference fields that stay null until it runs.
   */
  public static void Init(AppActivity _app) {
    activity = _app;
    app = _app;
    Log.d("FBPlugIn", "Init LoginManager");
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback());

    Log.d("FBPlugIn", "Init requestDialog");
    requestDialog = new GameRequestDialog(activity);
    requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
      @Override
      public void onSuccess(GameRequestDialog.Result result) {
        Log.d("FBPlugIn", "requestDialog Success!");
        Log.d("FBPlugIn", "requestDialog Request id: " + result.getRequestId());
        // A success without a request id reaches JS as result false with msg "user cancel", the
        // same as onCancel.
        if (result.getRequestId() == null) {
          onSendGiftProcess(false, "user cancel");
          return;
        }
        onSendGiftProcess(true, "success");
      }

      @Override
      public void onCancel() {
        Log.d("FBPlugIn", "requestDialog onCancel!");
        onSendGiftProcess(false, "user cancel");
      }

      @Override
      public void onError(FacebookException error) {
        Log.d("FBPlugIn", "requestDialog onError!: " + error.toString());
        onSendGiftProcess(false, error.toString());
      }
    });

    Log.d("FBPlugIn", "Init shareDialog");
    shareDialog = new ShareDialog(activity);
    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result sharerResult) {
        Log.d("FBPlugIn", "shareDialog Success!");
        onShareResult(true, "success");
      }

      @Override
      public void onCancel() {
        Log.d("FBPlugIn", "shareDialog onCancel!");
        onShareResult(false, "user cancel");
      }

      @Override
      public void onError(FacebookException error) {
        Log.d("FBPlugIn", "shareDialog onError!: " + error.toString());
        onShareResult(false, error.toString());
      }
    });
    Log.d("FBPlugIn", "Init end");
  }

  /**
   * The host activity must call this from its own onActivityResult, because the SDK completes
   * login, share and game request flows through callbackManager.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("FBPlugIn", "onActivityResult: " + requestCode + "/" + resultCode);
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Returns "" both when there is no valid token and when the profile has not loaded yet, so an
   * empty id does not by itself mean logged out.
   */
  public static String getID() {
    Log.d("FBPlugIn", "getID start");
    if (!isLoggedIn()) {
      Log.d("FBPlugIn", "getID not loggedIn");
      return "";
    }

    Profile currentProfile = ProfileManager.getInstance().getCurrentProfile();
    if (currentProfile == null) {
      Log.d("FBPlugIn", "getID profile is null");
      return "";
    }
    Log.d("FBPlugIn", "getID id: " + currentProfile.getId());
    return currentProfile.getId();
  }

  public static boolean isLoggedIn() {
    Log.d("FBPlugIn", "isLoggedIn start");
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // An expired token still counts as logged out. getAccessToken applies the same test.
    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
    Log.d("FBPlugIn", "isLoggedIn " + isLoggedIn);
    return isLoggedIn;
  }

  public static String getAccessToken() {
    Log.d("FBPlugIn", "getAccessToekn start");
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken != null && !accessToken.isExpired()) {
      Log.d("FBPlugIn", "getAccessToekn: token available");
      return accessToken.getToken();
    }
    Log.d("FBPlugIn", "getAccessToekn not loggedIn");
    return "";
  }

  /**
   * Mode 0 makes LoginCallback report through onFBLogin; login and requestReadPermissions differ
   * only in this mode.
   */
  public static void login(String permissions) {
    Log.d("FBPlugIn", "login start...");
    loginRequestMode = 0;
    _loginRequest(permissions);
  }

  public static void logout() {
    Log.d("FBPlugIn", "logout start");
    LoginManager.getInstance().logOut();
  }

  /**
   * Mode 1 makes LoginCallback report through onFBRequestReadPermissions and judge success by
   * whether any permission was denied.
   */
  public static void requestReadPermissions(String permissions) {
    Log.d("FBPlugIn", "requestReadPermissions start...");
    loginRequestMode = 1;
    _loginRequest(permissions);
  }

  /**
   * permissions is parsed as an array of strings, e.g. ["public_profile","email"]. A ParseException
   * is only logged, so JS then gets no login event. A non-string element makes the String cast
   * throw to the caller.
   */
  static void _loginRequest(String permissions) {
    JSONParser parser = new JSONParser();
    try {
      // Text that parses to a non-array, such as an object, makes this cast throw
      // ClassCastException, which is not caught here.
      JSONArray json = (JSONArray) parser.parse(permissions);
      List<String> permissionNeeds = new ArrayList<String>();

      for (int i = 0; i < json.size(); i++) {
        Log.d("FBPlugIn", "_loginRequest ing..." + i + " " + json.get(i));
        permissionNeeds.add((String) json.get(i));
      }
      LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
    } catch (ParseException e) {
      Log.d("FBPlugIn", "login exception...");
      e.printStackTrace();
    }
  }

  /**
   * Returns JSON array text: "[]" when logged out, otherwise the token's granted permissions, e.g.
   * ["public_profile","email"], in the set's iteration order.
   */
  public static String getPermissionList() {
    Log.d("FBPlugIn", "getPermissionList start");
    JSONArray permissions = new JSONArray();
    if (!isLoggedIn()) {
      Log.d("FBPlugIn", "getPermissionList not loggedIn");
      return permissions.toJSONString();
    }

    for (String permission : AccessToken.getCurrentAccessToken().getPermissions()) {
      permissions.add(permission);
    }

    Log.d("FBPlugIn", "getPermissionList " + permissions.toJSONString());
    return permissions.toJSONString();
  }

  /**
   * Raises onFBLogin with isLogin and msg; on success LoginCallback and LoginProfileTracker pass
   * true with an empty msg.
   */
  static void loginProcess(boolean isLogin, String errorMsg) {
    JSONObject json = new JSONObject();
    json.put("isLogin", isLogin);
    json.put("msg", errorMsg);
    // The JSON is built on the calling thread, and only the JS eval is handed to
    // app.runOnGLThread.
    String msg = json.toJSONString();
    app.runOnGLThread(new Runnable() {
      String message;

      // hands the JSON payload to the runnable
      public Runnable withMessage(String _message) {
        message = _message;
        return this;
      }

      // Backslashes are doubled before quotes are escaped, because the reverse order would double
      // the backslash just added before each quote. Example: {"msg":"it's"} becomes
      // '{"msg":"it\'s"}', which JS reads back as the same JSON text.
      @Override
      public void run() {
        // escaped for a single-quoted JS string literal
        String eval = "nativeJSBridge.callBrigeFunc(\"onFBLogin\", '"
            + message.replace("\\", "\\\\").replace("'", "\\'") + "')";
        Log.d("FBPlugIn", "onFBLogin evalString: " + eval);
        Cocos2dxJavascriptJavaBridge.evalString(eval);
      }
    }.withMessage(msg));
  }

  /**
   * Same pattern as loginProcess but raises onFBRequestReadPermissions; here isLogin carries
   * whether the permission request succeeded.
   */
  static void onRequestReadPerm(boolean isLogin, String errorMsg) {
    JSONObject json = new JSONObject();
    json.put("isLogin", isLogin);
    json.put("msg", errorMsg);
    String msg = json.toJSONString();
    app.runOnGLThread(new Runnable() {
      String message;

      public Runnable withMessage(String _message) {
        message = _message;
        return this;
      }

      @Override
      public void run() {
        String eval = "nativeJSBridge.callBrigeFunc(\"onFBRequestReadPermissions\", '"
            + message.replace("\\", "\\\\").replace("'", "\\'") + "')";
        Log.d("FBPlugIn", "onFBRequestReadPermissions evalString: " + eval);
        Cocos2dxJavascriptJavaBridge.evalString(eval);
      }
    }.withMessage(msg));
  }

  /**
   * Raises onFBSendGiftResult. It is reached from requestDialog's callbacks and from sendGift's
   * catch block, so facebookInviteFriends also reports here.
   */
  static void onSendGiftProcess(boolean result, String errorMsg) {
    JSONObject json = new JSONObject();
    json.put("result", result);
    json.put("msg", errorMsg);
    String msg = json.toJSONString();
    app.runOnGLThread(new Runnable() {
      String message;

      public Runnable withMessage(String _message) {
        message = _message;
        return this;
      }

      @Override
      public void run() {
        String eval = "nativeJSBridge.callBrigeFunc(\"onFBSendGiftResult\", '"
            + message.replace("\\", "\\\\").replace("'", "\\'") + "')";
        Log.d("FBPlugIn", "onSendGiftProcess evalString: " + eval);
        Cocos2dxJavascriptJavaBridge.evalString(eval);
      }
    }.withMessage(msg));
  }

  static void onShareResult(boolean result, String errorMsg) {
    JSONObject json = new JSONObject();
    json.put("result", result);
    json.put("msg", errorMsg);
    String msg = json.toJSONString();
    app.runOnGLThread(new Runnable() {
      String message;

      public Runnable withMessage(String _message) {
        message = _message;
        return this;
      }

      @Override
      public void run() {
        String eval = "nativeJSBridge.callBrigeFunc(\"onFBShareResult\", '"
            + message.replace("\\", "\\\\").replace("'", "\\'") + "')";
        Log.d("FBPlugIn", "onFBShareResult evalString: " + eval);
        Cocos2dxJavascriptJavaBridge.evalString(eval);
      }
    }.withMessage(msg));
  }

  /**
   * params is a JSON object whose "link" field is the URL to share. Parse errors, failed casts and
   * other exceptions are caught and only logged, so JS gets no onFBShareResult.
   */
  public static void dialog(String params) {
    Log.d("FBPlugIn", "dialog start: " + params);
    JSONParser parser = new JSONParser();

    try {
      JSONObject json = (JSONObject) parser.parse(params);
      String link = (String) json.get("link");
      // When canShow is false the share is skipped and only logged, so JS never hears back.
      if (ShareDialog.canShow(ShareLinkContent.class)) {
        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
        shareDialog.show(linkContent);
      } else {
        Log.d("FBPlugIn", "dialog not available");
      }
    } catch (Exception e) {
      Log.d("FBPlugIn", "dialog exception...");
      e.printStackTrace();
    }
  }

  /**
   * Expects an object with string fields message, title, objectId and data, plus an array
   * "recipients". Missing string fields pass through as null. A missing recipients array throws in
   * the loop; that is caught below, and JS then gets onFBSendGiftResult with result false.
   */
  public static void sendGift(String params) {
    Log.d("FBPlugIn", "sendGift start: " + params);
    JSONParser parser = new JSONParser();
    try {
      JSONObject json = (JSONObject) parser.parse(params);

      // Presence is logged on the raw values here and again after the casts below. A field that
      // holds a non-string passes this check and then fails its cast, which the catch turns into
      // result false.
      if (json.get("message") == null) Log.d("FBPlugIn", "sendGift message is null");
      if (json.get("title") == null) Log.d("FBPlugIn", "sendGift title is null");
      if (json.get("objectId") == null) Log.d("FBPlugIn", "sendGift objectId is null");
      if (json.get("data") == null) Log.d("FBPlugIn", "sendGift data is null");
      if (json.get("recipients") == null) Log.d("FBPlugIn", "sendGift recipients is null");

      String message = (String) json.get("message");
      String title = (String) json.get("title");
      String objectId = (String) json.get("objectId");
      String data = (String) json.get("data");

      if (message == null) Log.d("FBPlugIn", "sendGift message is null");
      if (title == null) Log.d("FBPlugIn", "sendGift title is null");
      if (objectId == null) Log.d("FBPlugIn", "sendGift objectId is null");
      if (data == null) Log.d("FBPlugIn", "sendGift data is null");

      // A non-string element throws and is reported through onSendGiftProcess, while a JSON null
      // element is kept as a null entry.
      List<String> recipients = new ArrayList<String>();
      JSONArray recipientArray = (JSONArray) json.get("recipients");

      for (int i = 0; i < recipientArray.size(); i++) {
        Log.d("FBPlugIn", "sendGift ing..." + i + " " + recipientArray.get(i));
        String recipient = (String) recipientArray.get(i);
        if ( recipient == null) Log.d("FBPlugIn", "sendGift recipient is null");
        recipients.add(recipient);
      }

      Log.d("FBPlugIn", "sendGift ingVer2: " + message + "/" + title + "/" + objectId + "/" + data + "/" + recipientArray.toJSONString());
      // When canShow() is false no dialog opens, and JS gets no onFBSendGiftResult.
      if (GameRequestDialog.canShow()) {
        // The outcome of this SEND request arrives later through requestDialog's callback as
        // onFBSendGiftResult.
        GameRequestContent content = new GameRequestContent.Builder().
            setMessage(message).
            setTitle(title).setObjectId(objectId).
            setData(data).setRecipients(recipients).setActionType(GameRequestContent.ActionType.SEND).build();
        requestDialog.show(content);
      } else {
        Log.d("FBPlugIn", "GameRequestContent not available");
      }
    } catch (Exception e) {
      // Catches parse errors, a non-object top level, failed casts and a missing recipients array;
      // unlike in dialog, JS is told of the failure here.
      Log.d("FBPlugIn", "sendGift exception..." + e.toString());
      e.printStackTrace();
      onSendGiftProcess(false, e.toString());
    }
  }

  /**
   * Opens a game request limited to friends who do not use the app, with no canShow check and no
   * try block. Its result still comes back through requestDialog as onFBSendGiftResult.
   */
  public static void facebookInviteFriends() {
    GameRequestContent content = new GameRequestContent.Builder().
        setMessage("Play this hot trending game!").
        setFilters(GameRequestContent.Filters.APP_NON_USERS).
        build();
    requestDialog.show(content);
  }
}
