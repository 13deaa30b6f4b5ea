package com.bm.teacher.uitil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUitl {

	/**
	 * The picture in the file at path, decoded at a reduced size: halved until its longer side is
	 * at most 800 pixels. Null when the file can't be decoded.
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
