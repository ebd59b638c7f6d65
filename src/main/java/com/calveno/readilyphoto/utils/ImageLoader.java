/*
 * ImageLoader wraps the Universal Image Loader singleton with one shared set of display options.
 * init_imageLoader configures the singleton with default settings, and it must run before any
 * load_image call. load_image then skips any view that already shows the same uri.
 */
package com.calveno.readilyphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.com.ixdato.travel.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader {

	/**
	 * The same drawable is shown while loading and on failure, and decoded bitmaps are cached on
	 * disk but not in memory. RGB_565 stores 2 bytes per pixel and drops alpha.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.tup).showImageOnFail(R.drawable.tup)
			.cacheInMemory(false).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public static com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();

	public static void init_imageLoader(Context context) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public static void load_image(String uri, ImageView imageView) {
		// The view's tag records the last uri requested for it, so a repeat call with the same uri
		// does nothing; a null uri or null view is ignored.
		if ((uri != null) && (imageView != null) && (!uri.equals(imageView.getTag()))) {
			imageLoader.displayImage(uri, imageView, options);
			imageView.setTag(uri);
		}
	}

}
