/*
 * Checks the login plug-in's scripts to the game and its account state through login, a second
 * login, cancel and failure, read-permission requests and logout. The login helper asks for the
 * given permissions and answers the login screen with a result code and granted permissions. It
 * then returns the script that came back. Each test starts logged out.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.cocos2dx.testing.AppTestCase;
import org.junit.Before;
import org.junit.Test;

public class FacebookLoginTest extends AppTestCase {

    @Before
    public void loggedOut() {
        start();
        FacebookPlugIn.logout();
    }

    private String login(String permissions, int resultCode, String... granted) {
        FacebookPlugIn.login(permissions);
        answer(resultCode, granted);
        return script();
    }

    @Test
    public void loginReportsOnceTheProfileArrives() throws Exception {
        // The success script goes out only after the profile tracker has delivered the profile, as
        // the log entry shows.
        String script = login("[\"public_profile\",\"email\"]", Activity.RESULT_OK);

        assertTrue(script.startsWith("nativeJSBridge.callBrigeFunc(\"onFBLogin\", '"));
        assertTrue(json(script).getBoolean("isLogin"));
        assertEquals("", json(script).getString("msg"));
        assertTrue(log("FBPlugIn").contains("login onSuccess: profile track end"));
        assertTrue(FacebookPlugIn.isLoggedIn());
        assertNotEquals("", FacebookPlugIn.getID());
        assertNotEquals("", FacebookPlugIn.getAccessToken());
        assertEquals("[\"public_profile\",\"email\"]", FacebookPlugIn.getPermissionList());

        FacebookPlugIn.logout();
        assertFalse(FacebookPlugIn.isLoggedIn());
        assertEquals("", FacebookPlugIn.getID());
        assertEquals("", FacebookPlugIn.getAccessToken());
        // Logout empties the id and token and leaves the permission list as "[]".
        assertEquals("[]", FacebookPlugIn.getPermissionList());
    }

    @Test
    public void aSecondLoginWithAKnownProfileReportsAtOnce() throws Exception {
        login("[\"public_profile\"]", Activity.RESULT_OK);
        String id = FacebookPlugIn.getID();

        assertTrue(json(login("[\"public_profile\"]", Activity.RESULT_OK)).getBoolean("isLogin"));
        // The profile is already known, so the second login reports at once, giving exactly one
        // "profile ok" entry.
        assertEquals(1, log("FBPlugIn").stream().filter("login onSuccess: profile ok"::equals).count());
        assertEquals(id, FacebookPlugIn.getID());
    }

    @Test
    public void aCancelledOrFailedLoginReportsWhy() throws Exception {
        assertEquals("user cancel", json(login("[\"public_profile\"]", Activity.RESULT_CANCELED)).getString("msg"));
        // Result code 3 is neither OK nor cancel, so it ends in a failure whose message is the
        // exception text.
        String failed = login("[\"public_profile\"]", 3);
        assertFalse(json(failed).getBoolean("isLogin"));
        assertTrue(json(failed).getString("msg").startsWith("com.facebook.FacebookException"));
        assertFalse(FacebookPlugIn.isLoggedIn());
    }

    @Test
    public void readPermissionsAreGrantedDeniedOrCancelled() throws Exception {
        login("[\"public_profile\"]", Activity.RESULT_OK);

        FacebookPlugIn.requestReadPermissions("[\"user_friends\"]");
        // Granting only public_profile leaves user_friends denied.
        answer(Activity.RESULT_OK, "public_profile");
        String denied = script();
        assertTrue(denied.startsWith("nativeJSBridge.callBrigeFunc(\"onFBRequestReadPermissions\""));
        assertEquals("denied", json(denied).getString("msg"));

        FacebookPlugIn.requestReadPermissions("[\"user_friends\"]");
        // With no permissions named, the answer succeeds and user_friends joins the list.
        answer(Activity.RESULT_OK);
        assertEquals("success", json(script()).getString("msg"));
        assertTrue(FacebookPlugIn.getPermissionList().contains("user_friends"));

        FacebookPlugIn.requestReadPermissions("[\"user_friends\"]");
        answer(Activity.RESULT_CANCELED);
        assertEquals("user cancel", json(script()).getString("msg"));
    }

    @Test
    public void aMessageIsEscapedForTheSingleQuotedScript() {
        FacebookPlugIn.loginProcess(false, "it's a \\ sign");
        idle();
        // The message is JSON-escaped, which turns the backslash into two. It is then escaped for
        // a single-quoted script, which doubles them to four and puts a backslash before the
        // apostrophe.
        assertTrue(script().contains("\"msg\":\"it\\'s a \\\\\\\\ sign\""));
    }
}
