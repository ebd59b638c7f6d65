/*
 * Shows a swipeable sequence of images whose URLs come from the launching intent, with a
 * "current/total" counter above the pager. onCreate reads the URL array (or one URL) and a start
 * index, lets a saved index override it, builds one set of display options and attaches an adapter
 * to the pager. The adapter inflates one page per position and asks the shared ImageLoader to load
 * that URL into a zoomable TouchView, showing a spinner while loading and a toast on failure.
 * onSaveInstanceState stores the current index so that a recreated activity reopens on the same
 * page.
 */
package com.calveno.readilyphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calveno.readilyphoto.utils.ImageLoader;
import com.calveno.readilyphoto.utils.TouchView;

public class ImagePagerActivity extends Activity {

	/**
	 * Bundle key under which the current pager index is saved and restored.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Built once in onCreate and shared by every page's image load.
	 */
	DisplayImageOptions options;
	ViewPager pager;
	TextView pic_num_tv;
	ImagePagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		pic_num_tv = (TextView) findViewById(R.id.pic_num_tv);

		Bundle bundle = getIntent().getExtras();
		// If the intent carries no extras, this throws NullPointerException. Without the URL array,
		// the single URL in "img" is shown.
		String[] imageUrls = bundle.getStringArray("com.nostra13.example.universalimageloader.IMAGES");
		if (imageUrls == null) {
			imageUrls = new String[] { bundle.getString("img") };
		}
		// Falls back to the first page when the intent gives no position.
		int pagerPosition = bundle.getInt("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);

		// A saved index takes priority over the intent's, so the user returns to the page they
		// were on after the activity is recreated.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// Clears the view before each load, caches downloads on disk, scales exactly to the view,
		// decodes to RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and fades the bitmap
		// in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new ImagePagerAdapter(imageUrls);
		pager.setAdapter(adapter);
		// Called after setAdapter so that the pager already has pages to move to.
		pager.setCurrentItem(pagerPosition);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Integer addition happens before string concatenation, so the counter is 1-based:
				// index 2 of 5 URLs shows "3/5".
				pic_num_tv.setText(pager.getCurrentItem() + 1 + "/"
						+ adapter.images.length);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		// The listener was registered after setCurrentItem, so the first counter value is set here
		// directly.
		pic_num_tv.setText(pager.getCurrentItem() + 1 + "/"
				+ adapter.images.length);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first press finishes the activity; auto-repeat events from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The switch has no cases, so every touch the activity receives is reported as consumed by
		// returning true.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		}
		return true;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;
		/**
		 * Refreshed from the default display each time a page is created.
		 */
		private int screenW, screenH;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The layout is inflated without attaching it to the pager; it is added at index 0
			// below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			TouchView imageView = (TouchView) imageLayout
					.findViewById(R.id.image);
			screenW = getWindowManager().getDefaultDisplay().getWidth();
			screenH = getWindowManager().getDefaultDisplay().getHeight();
			// Hands the current screen size to the TouchView along with this activity.
			imageView.setTouchView(ImagePagerActivity.this, screenW, screenH);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// The load runs asynchronously; the listener toggles this page's own spinner.
			ImageLoader.imageLoader.displayImage(images[position], imageView,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							// Failure types not listed here leave the message null.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(ImagePagerActivity.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// The returned layout is the page key that the pager later passes to isViewFromObject
			// and destroyItem.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when they are the same view object returned by
			// instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null and restoring nothing means the adapter itself keeps no state across
			// recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
