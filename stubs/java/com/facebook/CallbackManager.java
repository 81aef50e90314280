package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the sign-in SDK's callback manager: each screen (login, share, game request)
 * registers its callback under its request code, and the activity's result for that code is
 * handed to it: RESULT_OK gives onSuccess, RESULT_CANCELED onCancel, any other code onError.
 */
public class CallbackManager {
    /** The answer's data may carry a list of words under this key (see the README). */
    public static final String RESULT_WORDS = "result";

    private final Map<Integer, Screen<?>> screens = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Registers the callback of the screen started with requestCode; result makes its answer. */
    public <T> void register(int requestCode, FacebookCallback<T> callback, Function<List<String>, T> result) {
        screens.put(requestCode, new Screen<>(callback, result));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Screen<?> screen = screens.get(requestCode);
        if (screen == null) {
            return false;
        }
        screen.answer(resultCode, data);
        return true;
    }

    private static class Screen<T> {
        final FacebookCallback<T> callback;
        final Function<List<String>, T> result;

        Screen(FacebookCallback<T> callback, Function<List<String>, T> result) {
            this.callback = callback;
            this.result = result;
        }

        void answer(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> words = data == null ? null : data.getStringArrayListExtra(RESULT_WORDS);
                callback.onSuccess(result.apply(words == null || words.isEmpty() ? null : words));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("the screen answered with code " + resultCode));
            }
        }
    }
}
