/*
 * Bitmap helpers for upload and display. getimage samples a file down by its longer side and hands
 * the result to compressImage, which lowers JPEG quality until the data is near 100 KB.
 * readPictureDegree and rotateBitmap undo the EXIF rotation. toRoundBitmap crops a circle, and
 * getSpecialOptions builds one shared loader option set.
 */
package com.bm.shushi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {
	private static DisplayImageOptions specialOptions;

	/** Options of the list pictures: kept in memory and on disk. */
	public static DisplayImageOptions getSpecialOptions() {
		// Built on first use and then reused by every caller.
		if (specialOptions == null) {
			specialOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return specialOptions;
	}

	/** The middle square of the bitmap cut to a circle. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		// For 400x300 the side is 300, left 50 and top 0, so the centred 300x300 square is kept.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn; everything outside
		// stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/** The rotation recorded in the picture's EXIF data: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations also fall here and give 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// The same bitmap object comes back when no rotation is needed; otherwise a new rotated
		// copy is made.
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Decodes the file sampled down to about 480x800, then compressed. */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		int be = 1;
		// Landscape uses the width against 480 and portrait the height against 800: a 3000x2000
		// picture gives 3000 / 480 = 6.
		if (w > h && w > 480) {
			be = w / 480;
		} else if (w < h && h > 800) {
			be = h / 800;
		}
		opts.inJustDecodeBounds = false;
		// A file that cannot be read leaves be at 1, the decode returns null, and compressImage
		// passes the null on.
		opts.inSampleSize = be <= 0 ? 1 : be;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return compressImage(bitmap);
	}

	/** Lowers the JPEG quality until the picture is under 100 KB. */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Integer division means the loop stops only once the data is 101 KB or less. Quality goes
		// 100, 90 ... down to 10, and at 10 it stops whatever the size.
		while (baos.toByteArray().length / 1024 > 100 && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// The result is decoded again from the compressed bytes, so it carries the JPEG quality
		// loss.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}
}
