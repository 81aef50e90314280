package com.applovin.mediation;

/** Stand-in for AppLovin's ad, as a type only: nothing here makes one. */
public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    String getRevenuePrecision();

    String getFormat();
}
