/*
 * Base for the app tests. It copies standard output into a buffer, where lines starting "JS> " are
 * scripts sent to the script engine, starts AppActivity through Robolectric, and replies to
 * screens started for a result. JUnit runs capture before a subclass's @Before, so output from
 * start() and setup calls is already recorded. scripts() empties the buffer as it reads, so each
 * read sees only output since the previous one.
 */
package org.cocos2dx.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.CallbackManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.host.NativeCalls;
import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does and reads what it hands to the script and native engines. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The real stream is kept so it can be restored after each test and still written to, keeping
     * output visible while it is captured.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void capture() {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Every byte goes both to the buffer and to the real output.
                printed.write(b);
                stdout.write(b);
            }
        }, true));
        // Starts each test with an empty record of native calls.
        NativeCalls.calls.clear();
    }

    @After
    public void release() {
        System.setOut(stdout);
    }

    protected AppActivity start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Idling after setup runs work posted during startup before the test reads anything.
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper; tests call this after a plug-in call so
        // replies posted there are printed before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts handed to the script engine since the last call. */
    protected List<String> scripts() {
        // Flush first so nothing printed is still held in the stream when the buffer is read.
        System.out.flush();
        List<String> scripts = Arrays.stream(printed.toString().split("\n"))
                .filter(line -> line.startsWith("JS> ")).map(line -> line.substring(4)).collect(Collectors.toList());
        // Reset so the next read sees only newer output.
        printed.reset();
        return scripts;
    }

    /** The only script since the last call. */
    protected String script() {
        List<String> scripts = scripts();
        if (scripts.size() != 1) {
            // Both no script and several scripts fail, listing what was found.
            throw new AssertionError("one script expected: " + scripts);
        }
        return scripts.get(0);
    }

    /** The JSON object a script carries. */
    protected static JSONObject json(String script) throws JSONException {
        // Takes the text from the first '{' to the last '}': callBrigeFunc("x", '{"result":true}')
        // gives {"result":true}. A script with no braces makes substring throw.
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
    }

    /** The screen the app last started for a result answers, with these words in its data. */
    protected void answer(int resultCode, String... words) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult last = null;
        // Drains every started screen and keeps only the last; earlier ones get no answer.
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            last = next;
        }
        Intent data = new Intent();
        // With no words the data has no extra, which the plug-in tests see as a missing request
        // id.
        if (words.length > 0) {
            data.putStringArrayListExtra(CallbackManager.RESULT_WORDS, new ArrayList<>(Arrays.asList(words)));
        }
        // If no screen was started, last is still null and this throws NullPointerException.
        shadow.receiveResult(last.intent, resultCode, data);
        // Idle so the callback script the result triggers is printed before the test reads it.
        idle();
    }

    /** The messages logged under a tag in this test. */
    protected static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
