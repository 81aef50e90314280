package com.google.android.gms.ads;

/** Stand-in for the ads SDK's adapter info (the test-ad network has no adapters). */
public class AdapterResponseInfo {
    private final String adSourceName;

    AdapterResponseInfo(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }
}
