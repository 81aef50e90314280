package com.google.android.gms.ads;

/** Stand-in for the ads SDK's adapter info: the test-ad network has no adapters. */
public abstract class AdapterResponseInfo {
    public abstract String getAdSourceName();
}
