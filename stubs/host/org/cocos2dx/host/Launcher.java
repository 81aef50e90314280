package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.CallbackManager;
import com.linecorp.trident.android.TridentNative;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (not a test): runs the app under Robolectric, then reads commands from standard
 * input, one a line, until quit or end of input (the README lists them).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final List<Object> kept = new ArrayList<>();
    private ActivityController<AppActivity> controller;
    private ShadowActivity.IntentForResult waiting;

    @Test
    public void run() throws Exception {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        Method setStarted = TridentNative.class.getDeclaredMethod("setStarted", boolean.class);
        setStarted.setAccessible(true);
        setStarted.invoke(null, true);
        idle();
        System.out.println("host: AppActivity is up; reading commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println(">> " + line.trim());
            try {
                command(line.trim());
                idle();
            } catch (InvocationTargetException e) {
                System.out.println("host: " + e.getCause());
            } catch (Exception e) {
                System.out.println("host: " + e);
            }
            refusePayment();
        }
        System.out.flush();
    }

    private void command(String line) throws Exception {
        String[] parts = line.split(" +", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "result":
                result(rest.split(" +"));
                break;
            case "notification":
                OneSignal.openNotification(new JSONObject(rest));
                break;
            case "ime":
                ime(rest);
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            case "trim":
                controller.get().onTrimMemory(Integer.parseInt(rest));
                break;
            case "wait":
                for (long end = System.currentTimeMillis() + Long.parseLong(rest); System.currentTimeMillis() < end; ) {
                    idle();
                    Thread.sleep(10);
                }
                break;
            case "new":
                String[] created = rest.split(" +", 2);
                construct(classFor(created[0]), created.length > 1 ? created[1] : "");
                break;
            default:
                int dot = parts[0].lastIndexOf('.');
                String owner = parts[0].substring(0, dot);
                Object target = owner.startsWith("$") ? kept.get(Integer.parseInt(owner.substring(1)) - 1) : null;
                call(target == null ? classFor(owner) : target.getClass(), target, parts[0].substring(dot + 1), rest);
        }
    }

    /**
     * The start is not a test: the store's test-only payment switch, however a command reached it
     * (directly or by reflection), is turned back before the next command, so purchases stay unpaid.
     */
    private static void refusePayment() throws ReflectiveOperationException {
        Field paid = BillingClient.class.getDeclaredField("nextPurchasePaid");
        paid.setAccessible(true);
        if (paid.getBoolean(null)) {
            paid.setBoolean(null, false);
            System.out.println("host: refused: the start cannot pay for a purchase (BillingClient.payForNextPurchase is for tests only)");
        }
    }

    private void result(String[] words) {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            waiting = started;
        }
        if (waiting == null) {
            System.out.println("host: no screen is waiting for a result");
            return;
        }
        int code = words[0].equals("ok") ? Activity.RESULT_OK
                : words[0].equals("cancel") ? Activity.RESULT_CANCELED : Integer.parseInt(words[0]);
        Intent data = new Intent();
        if (words.length > 1) {
            data.putStringArrayListExtra(CallbackManager.RESULT_WORDS, new ArrayList<>(Arrays.asList(words).subList(1, words.length)));
        }
        ShadowActivity.IntentForResult answered = waiting;
        waiting = null;
        shadowOf(controller.get()).receiveResult(answered.intent, code, data);
    }

    private void ime(String key) {
        View focused = controller.get().getWindow().getDecorView().findFocus();
        if (!(focused instanceof TextView)) {
            System.out.println("host: no text box has the focus");
            return;
        }
        List<String> keys = Arrays.asList("go", "search", "send", "next", "done");
        if (!keys.contains(key)) {
            throw new IllegalArgumentException("keys: " + keys);
        }
        // EditorInfo.IME_ACTION_GO is 2, then SEARCH, SEND, NEXT, DONE
        ((TextView) focused).onEditorAction(EditorInfo.IME_ACTION_GO + keys.indexOf(key));
    }

    private void call(Class<?> type, Object target, String name, String rest) throws Exception {
        List<Executable> found = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && (target != null || Modifier.isStatic(m.getModifiers()))
                        && found.stream().noneMatch(f -> Arrays.equals(f.getParameterTypes(), m.getParameterTypes()))
                        && m.trySetAccessible()) {
                    found.add(m);
                }
            }
        }
        Method method = (Method) pick(found, rest, type.getName() + "." + name);
        Object result = method.invoke(target, arguments(method, rest, true));
        if (method.getReturnType() != void.class) {
            show(result);
        }
    }

    private void construct(Class<?> type, String rest) throws Exception {
        List<Executable> found = new ArrayList<>(Arrays.asList(type.getDeclaredConstructors()));
        Constructor<?> constructor = (Constructor<?>) pick(found, rest, "new " + type.getName());
        constructor.setAccessible(true);
        kept.add(constructor.newInstance(arguments(constructor, rest, true)));
        System.out.println("=> $" + kept.size() + " " + kept.get(kept.size() - 1));
    }

    /**
     * The only one of that name, else the one whose parameter count is the number of words and
     * whose parameter types take them.
     */
    private Executable pick(List<Executable> found, String rest, String what) throws NoSuchMethodException {
        int words = rest.isEmpty() ? 0 : rest.split(" +").length;
        for (Executable e : found) {
            if (found.size() == 1 || (e.getParameterCount() == words && arguments(e, rest, false) != null)) {
                return e;
            }
        }
        throw new NoSuchMethodException(what + " with " + words + " arguments");
    }

    /** The words converted to the parameter types; null when they don't fit and not strict. */
    private Object[] arguments(Executable executable, String rest, boolean strict) {
        Class<?>[] types = executable.getParameterTypes();
        String[] words = types.length == 0 ? new String[0] : rest.split(" +", types.length);
        if (words.length < types.length) {
            throw new IllegalArgumentException("needs " + types.length + " arguments: " + Arrays.toString(types));
        }
        Object[] args = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(types[i], words[i]);
                Class<?> boxed = MethodType.methodType(types[i]).wrap().returnType();
                if (args[i] != null && !boxed.isInstance(args[i]) && !strict) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            if (strict) {
                throw e;
            }
            return null;
        }
        return args;
    }

    private Object convert(Class<?> type, String word) {
        if (word.equals("null")) {
            return null;
        } else if (word.matches("\\$\\d+") && type != String.class && !type.isPrimitive()) {
            return kept.get(Integer.parseInt(word.substring(1)) - 1);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        } else if (type == byte[].class) {
            return word.getBytes(StandardCharsets.UTF_8);
        }
        return word;
    }

    private void show(Object result) {
        if (result == null || result instanceof String || result instanceof Number || result instanceof Boolean) {
            System.out.println("=> " + result);
        } else if (result instanceof byte[]) {
            System.out.println("=> " + new String((byte[]) result, StandardCharsets.UTF_8));
        } else {
            kept.add(result);
            System.out.println("=> $" + kept.size() + " " + result);
        }
    }

    private static Class<?> classFor(String name) throws ClassNotFoundException {
        return Class.forName(name.contains(".") ? name : "org.cocos2dx.javascript." + name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
