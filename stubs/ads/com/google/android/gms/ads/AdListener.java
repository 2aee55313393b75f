/*
 * Stand-in for the Google Mobile Ads SDK (not on Maven Central; ad services are not rebuilt).
 * Only the members this app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
