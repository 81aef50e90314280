/*
 * Opens the native edit box through showNative and checks its confirm key. It checks the label
 * shown for each confirm type, that Done hides a single-line box but not a multi-line one, and
 * that the box closes when the visible frame shows the keyboard has gone. The box is found as the
 * parent of the focused view, so showNative must have run and the looper must be idle before any
 * test uses it.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.cocos2dx.testing.AppTestCase;
import org.junit.Before;
import org.junit.Test;

public class Cocos2dxEditBoxTest extends AppTestCase {
    private Cocos2dxEditBox box;

    @Before
    public void started() {
        start();
        Cocos2dxEditBox.showNative("Hello", false, "done");
        idle();
        // showNative's work has run only after idle(); the focused view is the text input, and its
        // parent is the box.
        box = (Cocos2dxEditBox) activity.getWindow().getDecorView().findFocus().getParent();
    }

    @Test
    public void confirmClosesASingleLineBox() {
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Hello", box.textInput.getText().toString());
        assertEquals("Done", box.textInput.getImeActionLabel().toString());

        box.textInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, box.getVisibility());

        Cocos2dxEditBox.showNative("Lines", true, "done");
        idle();
        box.textInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // In a multi-line box Done leaves the box open, as the key can stand for a new line there.
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void theLabelFollowsTheConfirmType() {
        // Any unknown confirm type falls back to the "Done" label.
        String[][] labels = {{"go", "Go"}, {"next", "Next"}, {"search", "Search"}, {"send", "Send"}, {"other", "Done"}};
        for (String[] label : labels) {
            box.show("", false, label[0]);
            assertEquals(label[1], box.textInput.getImeActionLabel().toString());
        }
    }

    /** A text input whose visible frame the test sets, under a root as high as the screen. */
    static class FramedInput extends Cocos2dxEditBox.TextInput {
        /**
         * This frame is what getWindowVisibleDisplayFrame reports, so the test decides how much of
         * the screen is visible.
         */
        final Rect frame = new Rect();
        final View root;

        FramedInput(Context context, Cocos2dxEditBox box) {
            super(context, box);
            root = new View(context);
            // The root is laid out as high as the screen, so the listener compares the frame
            // against the full screen height.
            root.layout(0, 0, 100, screenHeight);
        }

        void layout(int top, int bottom) {
            frame.set(0, top, 100, bottom);
            // Each call runs a fresh listener against the current frame, as a layout pass would;
            // keyboard state lives on the input, not on the listener.
            new EditBoxLayoutListener(this).onGlobalLayout();
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect rect) {
            rect.set(frame);
        }

        @Override
        public View getRootView() {
            // root is still null while the super constructor runs, so the normal root is used
            // until it is set.
            return root == null ? super.getRootView() : root;
        }
    }

    @Test
    public void theKeyboardGoingAwayClosesTheBox() {
        FramedInput input = new FramedInput(activity, box);
        int height = input.screenHeight;

        // With a height of 800, a bottom of 600 does not count as keyboard visible, and a bottom
        // of 400 does; layoutBottom keeps the 600 from the first layout.
        input.layout(0, height - height / 4);
        assertEquals(false, input.keyboardVisible);
        input.layout(0, height / 2);
        assertTrue(input.keyboardVisible);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(height - height / 4, input.layoutBottom);

        input.layout(0, height);
        assertEquals(false, input.keyboardVisible);
        // The keyboard going from visible to hidden closes the box.
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(height - height / 4, input.layoutBottom);

        box.setVisibility(View.VISIBLE);
        // Another full-height layout while the keyboard is already hidden leaves the box open,
        // because only the visible-to-hidden change closes it.
        input.layout(0, height);
        assertEquals(View.VISIBLE, box.getVisibility());
    }
}
