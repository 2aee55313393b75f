/*
 * Turns the stock horizontal SeekBar into a vertical one whose top is the maximum. Sizing and
 * measuring swap width and height, drawing rotates the canvas, and touches map the finger's Y
 * position to progress. lastProgress is shared by the touch path and setProgressAndThumb, and it
 * suppresses callbacks when the value is unchanged.
 */
package com.calteto.pro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class TopVerticalSeekBar extends SeekBar {
    private SeekBar.OnSeekBarChangeListener changeListener;
    private int lastProgress = 0;

    public TopVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopVerticalSeekBar(Context context) {
        super(context);
    }

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class lays out a horizontal bar, so it is given the sizes swapped.
        super.onSizeChanged(h, w, oldh, oldw);
    }

	protected synchronized void onMeasure(int widthMeasureSpec,
    		int heightMeasureSpec) {
    	// Measuring with swapped specs and then swapping the result back gives the view a tall
    	// shape while the base class measures a wide one.
    	super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    	setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

	protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by -height puts the bar's start at the bottom and
        // its end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

	/**
	 * The base listener is not set; the touch paths call this field, and only once it is assigned.
	 */
	public void setOnSeekBarChangeListener(
			OnSeekBarChangeListener onSeekBarChangeListener) {
		this.changeListener = onSeekBarChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null)
                    changeListener.onStartTrackingTouch(this);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);
                // The top of the bar is the maximum value

                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                // Ensure progress stays within boundaries
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > getMax()) {
                    progress = getMax();
                }
                // Draw progress
                setProgress(progress);

                // Only enact listener if the progress has actually changed
                if (progress != lastProgress) {
                    lastProgress = progress;
                    if (changeListener != null)
                        changeListener.onProgressChanged(this, progress, true);
                }
                // Calling the size callback again with the current size makes the base class
                // reposition its thumb for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                if (changeListener != null)
                    changeListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // Every event is consumed while the bar is enabled. Down and up skip the base handler.
        return true;
    }

    /**
     * Reports the change as if from the user (fromUser true) to the listener, if one is set.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        // Only enact listener if the progress has actually changed
        if (progress != lastProgress) {
            lastProgress = progress;
            if (changeListener != null)
                changeListener.onProgressChanged(this, progress, true);
        }
    }
    
    public synchronized void setMaximum(int maximum) {
		setMax(maximum);
	}
	
	public synchronized int getMaximum() {
		return getMax();
	}
}
