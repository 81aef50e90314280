/*
 * Drives the Facebook plug-in's share, gift and invite calls under Robolectric, answers the screen
 * each call starts for a result, and checks the callback script that comes back. Each test first
 * starts the activity, then pairs one plug-in call with one answer(...) and reads exactly one
 * script, so those steps must keep that order for script() to find its single line.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.cocos2dx.testing.AppTestCase;
import org.junit.Before;
import org.junit.Test;

public class FacebookShareTest extends AppTestCase {
    /**
     * The recipients array is what lets sendGift start a request screen; the last test leaves it
     * out to reach the failure path.
     */
    private static final String GIFT = "{\"message\":\"A gift for you\",\"title\":\"Gift\",\"objectId\":\"gem\","
            + "\"data\":\"d1\",\"recipients\":[\"1001\",\"1002\"]}";

    @Before
    public void started() {
        start();
    }

    @Test
    public void shareGiftAndInviteReachTheScript() throws Exception {
        FacebookPlugIn.dialog("{\"link\":\"https://example.com/play\"}");
        // No words are passed, so the share result carries no request id; a share still reports
        // result true.
        answer(Activity.RESULT_OK);
        String shared = script();
        assertTrue(shared.startsWith("nativeJSBridge.callBrigeFunc(\"onFBShareResult\""));
        assertTrue(json(shared).getBoolean("result"));

        FacebookPlugIn.sendGift(GIFT);
        // The extra word goes back as the request id; an OK answer without one is reported as a
        // cancel in the next test.
        answer(Activity.RESULT_OK, "req-42");
        String gift = script();
        assertTrue(gift.startsWith("nativeJSBridge.callBrigeFunc(\"onFBSendGiftResult\""));
        assertEquals("success", json(gift).getString("msg"));

        FacebookPlugIn.facebookInviteFriends();
        answer(Activity.RESULT_OK, "req-7");
        assertTrue(json(script()).getBoolean("result"));
    }

    @Test
    public void aRequestWithoutIdOrACancelIsReportedAsCancel() throws Exception {
        FacebookPlugIn.sendGift(GIFT);
        // OK without a request id still gives result false for a gift.
        answer(Activity.RESULT_OK);
        assertFalse(json(script()).getBoolean("result"));

        FacebookPlugIn.dialog("{\"link\":\"https://example.com/play\"}");
        answer(Activity.RESULT_CANCELED);
        assertEquals("user cancel", json(script()).getString("msg"));
    }

    @Test
    public void aGiftWithoutRecipientsSendsNothingAndFails() {
        FacebookPlugIn.sendGift("{\"message\":\"A gift for you\",\"title\":\"Gift\"}");
        // No screen is started here, so the test only idles the looper; answer(...) would need a
        // started screen to reply to.
        idle();
        assertTrue(log("FBPlugIn").contains("sendGift recipients is null"));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        String script = script();
        // Passing the script as the assertion message shows the actual script when the prefix does
        // not match.
        assertTrue(script, script.startsWith("nativeJSBridge.callBrigeFunc(\"onFBSendGiftResult\", '{\"result\":false,"));
    }
}
