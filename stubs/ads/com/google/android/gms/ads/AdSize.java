/*
 * Stand-in for the Google Mobile Ads SDK (not on Maven Central; ad services are not rebuilt).
 * Only the members this app calls: the size the app asks for, a 320x50 banner.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
