package com.calveno.readilyphoto.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Makes a smaller JPEG copy of a photo for upload. The copy is a temporary file that the caller
 * deletes; the photo itself is never touched.
 */
public class CompressImage {

	/** Longest side of the copy, in pixels. */
	private static final int MAX_SIDE = 1024;

	/**
	 * Returns the path of the compressed copy. When the photo can't be read the copy stays empty,
	 * which the caller reports as a missing picture.
	 */
	public static String BitmapStr(String path) {
		File out;
		try {
			out = File.createTempFile("compress", ".jpg");
		} catch (IOException e) {
			return new File(path + ".compress.jpg").getPath();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return out.getPath();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return out.getPath();
	}
}
