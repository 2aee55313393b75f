/*
 * Stand-in for the Google Mobile Ads SDK (not on Maven Central; ad services are not rebuilt).
 * Only the members this app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
