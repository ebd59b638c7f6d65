// Stand-in for the Umeng social SDK image (com.umeng.socialize.media.UMImage): the image as a Uri for the
// share sheet; a Bitmap is first saved as a PNG in the app's cache folder.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UMImage implements UMediaObject {

	private final Uri uri;

	public UMImage(Context context, String url) {
		uri = url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url));
	}

	public UMImage(Context context, Bitmap bitmap) {
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File file = new File(dir, "share_image.png");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot save the share image", e);
		}
		uri = Uri.fromFile(file);
	}

	public Uri getUri() {
		return uri;
	}
}
