/*
 * Stand-in for the StartApp SDK (not on Maven Central; ad services are not rebuilt).
 * An ad that "loads" at once (the listener hears of it on the main thread, after the load call
 * returns) and shows as a plain labelled toast, which outlives the activity that is closing.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class StartAppAd implements Ad {
    private final Context context;
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        loadAd(null);
    }

    /**
     * Always succeeds: onFailedToReceiveAd is never called, though the SDK's load can fail.
     */
    public void loadAd(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    /** Shows the ad if one is ready; each loaded ad shows once. */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        Toast.makeText(context, "StartApp ad", Toast.LENGTH_LONG).show();
        return true;
    }
}
