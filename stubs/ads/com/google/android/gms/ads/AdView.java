/*
 * Stand-in for the Google Mobile Ads SDK (not on Maven Central; ad services are not rebuilt).
 * A banner that "loads" at once: it shows a plain labelled block and tells its listener, on the
 * main thread, after the load call returns, as the real SDK does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 236, 179));
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always loads, even with no ad unit id set; the SDK throws IllegalStateException for that.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("Ad banner " + adSize.width + "x" + adSize.height + " (" + adUnitId + ")");
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
