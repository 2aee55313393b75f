package com.calteto.pro.utils.caching;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Gives decoded images rounded corners before they are cached and shown.
 */
public class ImageTransformer {

	/**
	 * Returns a new bitmap with corners rounded by a tenth of the shorter side; the source bitmap
	 * is left as it is.
	 */
	public static Bitmap transform(Bitmap source) {
		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// For a 200x100 image the radius is 10.
		float radius = Math.min(source.getWidth(), source.getHeight()) / 10f;
		canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded shape was drawn, so the shape must be
		// drawn before the image.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return output;
	}
}
