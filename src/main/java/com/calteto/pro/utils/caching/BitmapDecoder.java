package com.calteto.pro.utils.caching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodes images from files or URLs, sampled down to about the size they are shown at.
 */
public class BitmapDecoder {

	/**
	 * The largest power of two that keeps both sides at or above the requested size, e.g. a
	 * 400x300 image asked for at 100x100 gives 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// Halving first means a doubling is taken only if the result stays at or above the
		// requested size. For 400x300 at 100x100: halves 200x150 allow 2, then 100x75 fails on the
		// height. A zero size or a larger request gives 1.
		while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Downloads the image and decodes it; null when the bytes are not an image.
	 */
	public static Bitmap decodeUrl(String url, int width, int height) throws IOException {
		InputStream in = new URL(url).openConnection().getInputStream();
		// The whole body is buffered because it is decoded twice below and a network stream can be
		// read only once.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		byte[] data = bytes.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight, allocating no pixels, so the sample size is
		// known before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes a URL (text starting with "http") or a file path; null when it can't be read.
	 */
	public static Bitmap decode(String pathOrUrl, int width, int height) {
		// Any text starting with "http", "https" included, goes to the network; everything else is
		// read as a file path.
		if (pathOrUrl.startsWith("http")) {
			try {
				return decodeUrl(pathOrUrl, width, height);
			} catch (IOException e) {
				// A network failure is only logged, so callers get null just as for bytes that are
				// not an image.
				e.printStackTrace();
				return null;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathOrUrl, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathOrUrl, options);
	}
}
