package cn.com.ixdato.travel_second_phase.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.ixdato.travel_second_phase.ViewPagerAdapter;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;

/**
 * Banner that shows a set of images (Universal-Image-Loader URIs such as drawable://…) and turns
 * to the next one every few seconds, wrapping round at the end.
 */
public class SlideShowView extends FrameLayout {

	private static final long INTERVAL = 4000;
	private final ViewPager pager;

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager);
	}

	/** Replaces the images and restarts the turning from the first. */
	public void GetListImg(String[] uris) {
		List<View> views = new ArrayList<View>();
		for (String uri : uris) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoadUtil.load_img_big(uri, image);
			views.add(image);
		}
		pager.setAdapter(new ViewPagerAdapter(views));
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = pager.getAdapter().getCount();
			if (count > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
			}
			postDelayed(this, INTERVAL);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
