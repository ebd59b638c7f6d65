package com.syledex.android.widgets.image;

import java.lang.reflect.Field;

import android.graphics.BitmapFactory;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtils {

	/**
	 * Fresh decode options that ask for the bitmap's pixels outside the Java heap, through the
	 * hidden inNativeAlloc flag where the platform still has it.
	 */
	public static BitmapFactory.Options createNativeAllocOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
			field.setBoolean(options, true);
		} catch (Exception e) {
			// Not on this platform: its bitmaps are allocated natively anyway.
		}
		return options;
	}
}
