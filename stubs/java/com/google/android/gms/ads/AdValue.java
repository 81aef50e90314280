package com.google.android.gms.ads;

/** Stand-in for the ads SDK's paid-event value: the test-ad network sends no paid events. */
public abstract class AdValue {
    public abstract int getPrecisionType();

    public abstract String getCurrencyCode();

    public abstract long getValueMicros();
}
