package com.android.billingclient.api;

/** Stand-in for the billing library's purchase: its original JSON. */
public class Purchase {
    private final String originalJson;

    Purchase(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
