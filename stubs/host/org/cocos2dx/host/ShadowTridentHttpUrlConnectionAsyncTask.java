package org.cocos2dx.host;

import com.linecorp.trident.interop.network.TridentHttpUrlConnectionAsyncTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Stand-in for the native engine's side of the async HTTP task: each native call is printed (the
 * task itself runs as Robolectric runs any AsyncTask).
 */
@Implements(TridentHttpUrlConnectionAsyncTask.class)
public class ShadowTridentHttpUrlConnectionAsyncTask extends ShadowPausedAsyncTask<Void, Void, Void> {

    @Implementation
    protected static void nativeCall(long ctx, int requestId, long responseCode, String responseHeaders,
            String responseMessage, byte[] responseData) {
        NativeCalls.print("nativeCall", ctx, requestId, responseCode, responseHeaders, responseMessage, responseData);
    }

    @Implementation
    protected static void nativeResponseCall(long ctx, int requestId, long responseCode, String responseHeaders) {
        NativeCalls.print("nativeResponseCall", ctx, requestId, responseCode, responseHeaders);
    }

    @Implementation
    protected static void nativeStreamCall(long ctx, int requestId, byte[] responseData, int len) {
        NativeCalls.print("nativeStreamCall", ctx, requestId, responseData, len);
    }
}
