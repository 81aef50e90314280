/*
 * Drives the engine's HTTP task against the loopback server and checks the native callbacks it
 * records. A whole response gives one final call. A streamed one sends header and chunk calls
 * ahead of the final call. A failure gives a -1 status. Every call carries the first and fourth
 * constructor values, 5 and 3, as its first two arguments.
 */
package com.linecorp.trident.interop.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.host.NativeCalls;
import org.cocos2dx.testing.AppTestCase;
import org.junit.Rule;
import org.junit.Test;

public class TridentHttpUrlConnectionAsyncTaskTest extends AppTestCase {
    @Rule
    public final LoopbackServer server = new LoopbackServer();

    /** Runs the task as the engine does and returns the native calls up to its final one. */
    private static List<String> run(HttpURLConnection conn, byte[] data, boolean chunked, boolean stream) throws Exception {
        TridentHttpUrlConnectionAsyncTask task = new TridentHttpUrlConnectionAsyncTask(5, conn, data, 3, chunked, stream);
        // The private start method is what the engine calls, so it is reached through reflection.
        Method execute = TridentHttpUrlConnectionAsyncTask.class.getDeclaredMethod("executeOnExecutorPrivate");
        execute.setAccessible(true);
        execute.invoke(task);
        // Polls for up to ten seconds, idling the main looper every 10 ms, until the final
        // nativeCall is recorded.
        for (long end = System.currentTimeMillis() + 10000;
                System.currentTimeMillis() < end && NativeCalls.calls.stream().noneMatch(c -> c.startsWith("nativeCall(")); ) {
            Thread.sleep(10);
            idle();
        }
        return new ArrayList<>(NativeCalls.calls);
    }

    @Test
    public void aWholeResponseReachesNativeInOneCall() throws Exception {
        List<String> calls = run(server.open("/echo"), "abc".getBytes(StandardCharsets.UTF_8), true, false);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("nativeCall(5, 3, 200, HTTP/1.1 200 OK\n"));
        // 13 is the byte count of the echoed reply to the three data bytes.
        assertTrue(calls.get(0), calls.get(0).endsWith(", OK, 13)"));
    }

    @Test
    public void aStreamedResponseSendsHeadersAndChunksFirst() throws Exception {
        List<String> calls = run(server.open("/gzip"), null, false, true);
        assertEquals(3, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("nativeResponseCall(5, 3, 200, HTTP/1.1 200 OK\n"));
        // 11 is the length of the unpacked "packed body", delivered in a single chunk.
        assertEquals("nativeStreamCall(5, 3, 4096, 11)", calls.get(1));
        // The final call carries no body, since the body already went out in chunks.
        assertTrue(calls.get(2), calls.get(2).endsWith(", OK, null)"));
    }

    @Test
    public void aFailureEndsInOneCallWithoutResponse() throws Exception {
        List<String> calls = run(HttpURLConnectionUtils.createHttpURLConnection(LoopbackServer.refusedUrl()),
                null, false, false);
        assertEquals(List.of("nativeCall(5, 3, -1, null, null, null)"), calls);

        NativeCalls.calls.clear();
        calls = run(server.open("/cut"), null, false, false);
        // The /cut reply breaks after its headers arrive, so the final call still holds them, with
        // status -1.
        assertTrue(calls.get(0), calls.get(0).startsWith("nativeCall(5, 3, -1, HTTP/1.1 200 OK\n"));
    }
}
