package com.syledex.android.widgets.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * An ImageView that loads its image from a URL off the UI thread (Universal Image Loader), with
 * images for while it loads, for no URL and for a failed load.
 */
public class AsyncImageView extends ImageView {

	private int defaultImageResource;
	private int brokenImageResource;
	private int loadingImageResource;
	private OnImageViewLoadListener onImageViewLoadListener;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadImage(String url) {
		load(url, true);
	}

	/** Loads the image without keeping it in the memory cache (list rows with many images). */
	public void loadImageWithoutMemoryCache(String url) {
		load(url, false);
	}

	private void load(String url, boolean cacheInMemory) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImageResource)
				.showImageForEmptyUri(defaultImageResource)
				.showImageOnFail(brokenImageResource)
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(true)
				.build();
		imageLoader.displayImage(url, this, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (onImageViewLoadListener != null) {
					onImageViewLoadListener.onLoadingStarted(AsyncImageView.this);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (onImageViewLoadListener != null) {
					onImageViewLoadListener.onLoadingFailed(AsyncImageView.this, failReason.getCause());
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (onImageViewLoadListener != null) {
					onImageViewLoadListener.onLoadingEnded(AsyncImageView.this, loadedImage);
				}
			}
		});
	}

	/** The image shown when there is no URL to load. */
	public void setDefaultImageResource(int resourceId) {
		this.defaultImageResource = resourceId;
	}

	/** The image shown when loading failed. */
	public void setBrokenImageResource(int resourceId) {
		this.brokenImageResource = resourceId;
	}

	/** The image shown while the image loads. */
	public void setLoadingImageResource(int resourceId) {
		this.loadingImageResource = resourceId;
	}

	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		this.onImageViewLoadListener = listener;
	}

	public interface OnImageViewLoadListener {
		void onLoadingStarted(AsyncImageView imageView);

		void onLoadingFailed(AsyncImageView imageView, Throwable throwable);

		void onLoadingEnded(AsyncImageView imageView, Bitmap bitmap);
	}
}
