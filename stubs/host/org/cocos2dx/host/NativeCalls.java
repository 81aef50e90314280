package org.cocos2dx.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The native engine stand-in's output: "native> name(arguments)", a byte array as its length. */
public final class NativeCalls {
    /** Every call printed so far, for tests to read. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void print(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            line.append(i == 0 ? "" : ", ").append(arg instanceof byte[] ? ((byte[]) arg).length : arg);
        }
        String call = line.append(')').toString();
        calls.add(call);
        System.out.println("native> " + call.replace("\n", "\\n").replace("\r", "\\r"));
    }

    private NativeCalls() {
    }
}
