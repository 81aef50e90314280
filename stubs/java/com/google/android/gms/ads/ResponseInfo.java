package com.google.android.gms.ads;

/** Stand-in for the ads SDK's response info: the test-ad network gives no adapter info. */
public class ResponseInfo {

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        // Always null, unlike the ads SDK after a load.
        return null;
    }
}
