/*
 * Keeps the artwork bitmap for one source id, plus the bitmap it replaced, so the old one can be
 * freed later. setCurrentBitmap moves the current bitmap into the previous slot. recyclePrevious
 * then recycles it unless the bitmap cache is enabled, and empties the slot either way.
 */
package com.calteto.pro.remote.controllers;

import android.graphics.Bitmap;

import com.calteto.pro.utils.TraceLog;
import com.calteto.pro.utils.caching.CacheConfig;

public class ArtworkHolder {

    /**
     * Starts as an empty string rather than null, so matchesSource can compare without a null
     * check.
     */
    private String sourceId = "";
    private Bitmap currentBitmap;
    private Bitmap previousBitmap;

    public boolean matchesSource(String sourceId) {
        return this.sourceId.equals(sourceId);
    }

    public synchronized void recyclePrevious() {
        if (previousBitmap != null && !previousBitmap.isRecycled() && !CacheConfig.isBitmapCacheEnabled()) {
            TraceLog.logDebug("recycle unused bitmap from Widget or notification.");
            previousBitmap.recycle();
        }

        previousBitmap = null;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public synchronized void setCurrentBitmap(Bitmap currentBitmap) {
        previousBitmap = this.currentBitmap;
        this.currentBitmap = currentBitmap;
    }
}
