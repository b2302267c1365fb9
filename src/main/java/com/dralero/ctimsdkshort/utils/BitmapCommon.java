/*
 * Shrinks images in two ways. One decodes with a power-of-two sample size to cap the long side;
 * the other rescales a bitmap whose full-quality JPEG exceeds a size limit in KB.
 */
package com.dralero.ctimsdkshort.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * 图片缩放
 */
public class BitmapCommon {

	private static final int MAX_SIDE = 1280;

	/** 按采样率解码，长边不超过1280像素 */
	public static Bitmap setBitmapSize(String path) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions. If the file cannot be decoded, width or height
		// stays non-positive and is reported as FileNotFoundException.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new FileNotFoundException(path);
		}
		int sample = 1;
		// For a 4000x3000 image the long side gives 4000, 2000 and then 1000 at samples 1, 2 and
		// 4. So sample is 4 and the result is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 压缩后大于maxSize（KB）时按比例缩小 */
	public static Bitmap getZoomImage(Bitmap bitmap, double maxSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		double kb = baos.size() / 1024d;
		if (kb <= maxSize) {
			return bitmap;
		}
		// Size follows pixel area, so each side shrinks by the square root. 400 KB against a 100
		// KB limit gives scale 2, which halves width and height; Math.max keeps each side at least
		// 1.
		double scale = Math.sqrt(kb / maxSize);
		int width = Math.max(1, (int) (bitmap.getWidth() / scale));
		int height = Math.max(1, (int) (bitmap.getHeight() / scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
