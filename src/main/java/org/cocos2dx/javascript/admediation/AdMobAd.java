/*
 * Base class for a full-screen AdMob ad bound to one activity and one ad unit id. Subclasses
 * implement loading, showing and clearing, and fill the protected network-name and revenue fields
 * from SDK callbacks. The base class turns those raw values into the forms the bridge reads and
 * holds the single listener that events go to. clearRevenue resets the revenue fields to their
 * defaults between ads.
 */
package org.cocos2dx.javascript.admediation;

import android.app.Activity;

public abstract class AdMobAd {
    /**
     * Format labels returned by the subclasses' getFormat.
     */
    public static final String INTER = "INTER";
    public static final String REWARDED = "REWARDED";

    protected AdMobAdListener _listener;
    protected final Activity activity;
    protected final String adUnitId;

    protected String adNetworkName = "";
    /**
     * Revenue as the SDK reports it, in millionths of a currency unit; getRevenue converts it.
     */
    protected long revenueValueMicros = 0;
    protected String revenueCurrencyCode = "";
    /**
     * Raw precision code; 0 is both the default and the value clearRevenue restores, and it reads
     * as UNKNOWN.
     */
    protected int revenuePrecision = 0;


    public AdMobAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public abstract String getFormat();

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return adNetworkName;
    }

    public abstract boolean isAdAvailable();

    public abstract void loadAd();

    public abstract boolean showAd();

    public abstract void clear();

    public void clearRevenue() {
        revenueValueMicros = 0;
        revenueCurrencyCode = "";
        revenuePrecision = 0;
    }

    public abstract void findLoadedAdNetworkName();

    public double getRevenue() {
        // Converts micros to currency units, so 1500000 becomes 1.5; the floating-point multiply
        // can leave a tiny rounding error.
        return revenueValueMicros * 0.000001;
    }

    public String getRevenueCurrencyCode() {
        return revenueCurrencyCode;
    }

    /*
     * Maps the ad value precision type:
     * 1 -> ESTIMATED, 2 -> PUBLISHER_PROVIDED, 3 -> PRECISE, anything else -> UNKNOWN
     */
    public String getRevenuePrecision() {
        switch (revenuePrecision) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "ESTIMATED";
            case 2:
                return "PUBLISHER_PROVIDED";
            case 3:
                return "PRECISE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Only one listener is held, so each call replaces the previous one; AdMobInterAd checks for
     * null before every notification, so passing null silences it.
     */
    public void setListener(AdMobAdListener listener) {
        this._listener = listener;
    }
}
