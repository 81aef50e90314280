/*
 * Shows a text field over the game when the engine asks for input, and hides it again. The
 * engine's request comes in through a static method that posts to the view's thread. There the box
 * sets the field's input type, keyboard action and label, text and focus, then opens the soft
 * keyboard. Hiding closes the keyboard and takes the box out of layout. One shared instance, the
 * last one built, gets every engine call.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The engine's text input: shown over the game with its text and keyboard, hidden on confirm of a
 * single-line box or when the keyboard goes away.
 */
public class Cocos2dxEditBox extends FrameLayout {
    private static final String TAG = "Cocos2dxEditBox";
    /**
     * Set by the constructor, so showNative needs a box to have been built first.
     */
    private static Cocos2dxEditBox sThis;

    final TextInput textInput;

    static class TextInput extends EditText {
        final Cocos2dxEditBox editBox;
        boolean multiLine;
        /**
         * Measured once from the display metrics when the field is built.
         */
        final int screenHeight;
        boolean keyboardVisible;
        int layoutBottom;

        TextInput(Context context, Cocos2dxEditBox editBox) {
            super(context);
            this.editBox = editBox;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            setOnEditorActionListener(new EditBoxEditorActionListener(this));
            getViewTreeObserver().addOnGlobalLayoutListener(new EditBoxLayoutListener(this));
        }
    }

    public Cocos2dxEditBox(Context context) {
        super(context);
        textInput = new TextInput(context, this);
        addView(textInput);
        setVisibility(GONE);
        sThis = this;
    }

    /** Called by the engine: shows the box with text and the keyboard action of confirmType. */
    static void showNative(String text, boolean multiLine, String confirmType) {
        // Posted so the view work runs on the thread that owns the view, whatever thread the
        // engine calls from.
        sThis.post(() -> sThis.show(text, multiLine, confirmType));
    }

    void show(String text, boolean multiLine, String confirmType) {
        textInput.multiLine = multiLine;
        textInput.setInputType(multiLine
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT);
        int label;
        int action;
        switch (confirmType) {
            case "go":
                label = R.string.go;
                action = EditorInfo.IME_ACTION_GO;
                break;
            case "next":
                label = R.string.next;
                action = EditorInfo.IME_ACTION_NEXT;
                break;
            case "search":
                label = R.string.search;
                action = EditorInfo.IME_ACTION_SEARCH;
                break;
            case "send":
                label = R.string.send;
                action = EditorInfo.IME_ACTION_SEND;
                break;
            // Any confirmType other than the four above, for example "ok", gets the done label and
            // action.
            default:
                label = R.string.done;
                action = EditorInfo.IME_ACTION_DONE;
        }
        textInput.setImeOptions(action);
        textInput.setImeActionLabel(getResources().getString(label), action);
        textInput.setText(text);
        // The box is made visible before focus is asked for, since a view that is GONE cannot take
        // focus, and the keyboard is then shown for the focused field.
        setVisibility(VISIBLE);
        textInput.requestFocus();
        inputMethodManager().showSoftInput(textInput, 0);
        Log.d(TAG, "shown: \"" + text + "\", multi-line " + multiLine + ", key " + textInput.getImeActionLabel());
    }

    void hide() {
        inputMethodManager().hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        setVisibility(GONE);
        Log.d(TAG, "hidden: \"" + textInput.getText() + "\"");
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
