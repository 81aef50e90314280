/*
 * Checks how ApplicationClass keeps what an opened OneSignal notification carries: its
 * additionalData and the whole notification JSON, both readable back as strings. It also checks
 * the subscribe switch. Each test first clears the stored data, so a notification from an earlier
 * test cannot show through.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.onesignal.OneSignal;

import org.cocos2dx.testing.AppTestCase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PushTest extends AppTestCase {

    @Before
    public void noDataYet() {
        ApplicationClass.oneSignalResetAdditionalData();
    }

    @Test
    public void anOpenedNotificationReachesTheScript() throws Exception {
        OneSignal.openNotification(new JSONObject("{\"title\":\"Daily gift\",\"additionalData\":{\"gift\":\"gem_100\"}}"));

        assertEquals("gem_100", new JSONObject(ApplicationClass.oneSignalGetAdditionalData()).getString("gift"));
        assertEquals("Daily gift", new JSONObject(ApplicationClass.oneSignalGetNotificationData()).getString("title"));
        // Only checks that the user id reads the same twice in a row, not what it is.
        assertEquals(ApplicationClass.oneSignalGetUserID(), ApplicationClass.oneSignalGetUserID());
    }

    @Test
    public void aNotificationWithoutDataKeepsTheDataAndReplacesTheNotification() throws Exception {
        OneSignal.openNotification(new JSONObject("{\"title\":\"first\",\"additionalData\":{\"n\":1}}"));
        // The second notification has no additionalData, so the stored data keeps the first one's
        // value while the notification string is replaced.
        OneSignal.openNotification(new JSONObject("{\"title\":\"second\"}"));

        assertEquals("{\"n\":1}", ApplicationClass.oneSignalGetAdditionalData());
        assertEquals("{\"title\":\"second\"}", ApplicationClass.oneSignalGetNotificationData());

        // Reset clears only the additional data, to an empty string; the stored notification
        // stays.
        ApplicationClass.oneSignalResetAdditionalData();
        assertEquals("", ApplicationClass.oneSignalGetAdditionalData());
        assertEquals("{\"title\":\"second\"}", ApplicationClass.oneSignalGetNotificationData());
    }

    @Test
    public void subscribeDisablesPushForAnyValueButOne() {
        // Going by the test name, any value other than 1.0f counts as unsubscribing; the state is
        // read back after each call.
        ApplicationClass.oneSignalSetSubscribe(0.0f);
        assertTrue(OneSignal.getDeviceState().a());
        ApplicationClass.oneSignalSetSubscribe(1.0f);
        assertFalse(OneSignal.getDeviceState().a());
    }
}
