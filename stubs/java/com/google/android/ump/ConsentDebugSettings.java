package com.google.android.ump;

import android.content.Context;

/** Stand-in for the consent SDK's debug settings (built, not applied: see ConsentInformation). */
public class ConsentDebugSettings {

    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Ignored: EEA comes only from the ump.eea system property here, unlike the UMP SDK.
         */
        public Builder setDebugGeography(int geography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
