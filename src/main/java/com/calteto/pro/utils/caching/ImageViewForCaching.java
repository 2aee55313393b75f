package com.calteto.pro.utils.caching;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that holds a reference on the cached drawable it shows, so the cache does not
 * recycle a bitmap that is still on screen.
 */
public class ImageViewForCaching extends ImageView {

	public ImageViewForCaching(Context context) {
		super(context);
	}

	public ImageViewForCaching(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewForCaching(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The new drawable is acquired before the old one is released, so showing the same drawable
	 * again never drops its count to zero.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Read before super replaces it, or the old drawable could never be released.
		Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		// Drawables of other types are shown without counting.
		if (drawable instanceof ImageLoadingHelper.CountedDrawable) {
			((ImageLoadingHelper.CountedDrawable) drawable).acquire();
		}
		if (previous instanceof ImageLoadingHelper.CountedDrawable) {
			((ImageLoadingHelper.CountedDrawable) previous).release();
		}
	}
}
