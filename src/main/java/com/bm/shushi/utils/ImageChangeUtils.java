package com.bm.shushi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageChangeUtils {

	/** The picture at path as Base64 JPEG text, sampled down to about 480x800; null when unreadable. */
	public static String bitmapToString(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, 480, 800);
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			return null;
		}
		bm = ImageUtils.rotateBitmap(bm, ImageUtils.readPictureDegree(path));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	private static int sampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int w = Math.min(opts.outWidth, opts.outHeight);
		int h = Math.max(opts.outWidth, opts.outHeight);
		while (w / (inSampleSize * 2) >= reqWidth && h / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
