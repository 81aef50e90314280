package com.google.android.gms.ads;

/** Stand-in for the ads SDK's request configuration: the two tags. */
public class RequestConfiguration {
    private final int childDirected;
    private final int underAgeOfConsent;

    RequestConfiguration(int childDirected, int underAgeOfConsent) {
        this.childDirected = childDirected;
        this.underAgeOfConsent = underAgeOfConsent;
    }

    @Override
    public String toString() {
        return "child-directed " + childDirected + ", under age of consent " + underAgeOfConsent;
    }

    public static class Builder {
        private int childDirected = -1;
        private int underAgeOfConsent = -1;

        /**
         * Both setters store any int, unlike the ads SDK, which ignores values other than -1, 0
         * and 1.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            childDirected = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            underAgeOfConsent = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(childDirected, underAgeOfConsent);
        }
    }
}
