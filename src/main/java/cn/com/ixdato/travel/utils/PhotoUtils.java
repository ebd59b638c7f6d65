/*
 * Writes bitmaps to files as JPEG and reads them back. Reading is either at full size with
 * low-memory decode options, or downsampled to fit a maximum width and height.
 */
package cn.com.ixdato.travel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syledex.android.widgets.image.BitmapUtils;
import com.syledex.core.android.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PhotoUtils {
	public static void saveBitmapToFile(String fileName, Bitmap bitmap) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(new File(fileName)));
			// Quality 100 is the highest JPEG setting. Errors are printed, not thrown, so a failed
			// write still returns normally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static Bitmap loadBitmap(String fileName) {
		Bitmap bitmap = null;
		FileInputStream fs = null;
		try {
			BitmapFactory.Options opt = BitmapUtils.createNativeAllocOptions();
			// RGB_565 uses two bytes per pixel instead of four and has no alpha.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true; // 同时设置才会有效
			opt.inInputShareable = true; // 当系统内存不够时候图片自动被回收

			fs = new FileInputStream(new File(fileName));
			bitmap = BitmapFactory
					.decodeStream(new BufferedInputStream(fs), null, opt);

		} catch (Exception e) {
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e) {
				}
			}
		}

		// Null when the file is missing or decoding fails, because every exception is swallowed.
		return bitmap;
	}
	
	public static Bitmap decodeImage(String photoPath, int maxWidth, int maxHeight) {
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// This first pass reads only the dimensions, not the pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bmOptions);

		// Determine how much to scale down the image
		float scale = 1;
		float photoW = bmOptions.outWidth;
		float photoH = bmOptions.outHeight;
		LogUtils.d("test", "photow:" + photoW);
		LogUtils.d("test", "photoH:" + photoH);
		
		if (photoW > maxWidth || photoH > maxHeight) {
			// Example: a 4000x3000 photo with limits of 1000x1000 gives scale max(4, 3) = 4; a
			// 1500x1000 photo gives 1.5.
			scale = Math.max( photoW / maxWidth, photoH / maxHeight);
		}  
		
		// Decode the image file into a Bitmap sized to fill the view 
		bmOptions.inJustDecodeBounds = false;
		// The cast truncates, so a scale of 1.5 becomes 1 and that image decodes at full size.
		bmOptions.inSampleSize = (int)scale;
		bmOptions.inPurgeable = true; 
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions); 
		LogUtils.d("test", "after scale: " + bmOptions.outWidth + "," + bmOptions.outHeight);
		
		return bitmap;
	}
}
