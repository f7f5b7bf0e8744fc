package com.bm.shushi.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageChangeUtils {

	/** The picture at path as Base64 JPEG text, sampled down to about 480x800; null when unreadable. */
	public static String bitmapToString(String path) {
		Bitmap bm = ImageUtils.getimage(path);
		if (bm == null) {
			return null;
		}
		// Rotated by the EXIF angle before encoding, because the JPEG written here carries no EXIF
		// data.
		bm = ImageUtils.rotateBitmap(bm, ImageUtils.readPictureDegree(path));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 60 re-encodes the bitmap that getimage has already compressed.
		bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}
}
