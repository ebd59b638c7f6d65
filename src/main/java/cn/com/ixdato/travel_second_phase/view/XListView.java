package cn.com.ixdato.travel_second_phase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;

/**
 * A ListView with pull-down refresh and pull-up (or tap) load-more. Its own header row comes
 * first, so item positions are one more than the adapter's. The owner ends a refresh or a load
 * with stopRefresh() or stopLoadMore().
 */
public class XListView extends ListView {

	/** Height the header must be pulled to before a release refreshes. */
	private static final int REFRESH_HEIGHT = 120;
	/** Pull-up distance that makes a release load more. */
	private static final int LOAD_DISTANCE = 60;

	private final LinearLayout header;
	private final TextView headerHint;
	private final ImageView headerArrow;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean pullRefresh = true, pullLoad = false;
	private boolean refreshing, loading, footerAdded;
	private float lastY = -1, downY;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerArrow = new ImageView(context);
		headerArrow.setImageResource(R.drawable.xlistview_arrow);
		headerHint = new TextView(context);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		header.addView(headerArrow);
		header.addView(headerHint);
		setHeaderHeight(0);
		addHeaderView(header);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 30, 0, 30);
		footer.setText(R.string.xlistview_footer_hint_normal);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it is always the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		// The list marks its header in the params it set (viewType), so only the height changes.
		ViewGroup.LayoutParams params = header.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		}
		params.height = Math.max(height, 1);
		header.setLayoutParams(params);
		headerArrow.setVisibility(height > 0 ? VISIBLE : INVISIBLE);
		headerHint.setVisibility(height > 0 ? VISIBLE : INVISIBLE);
	}

	private void startLoadMore() {
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footer.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = downY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = header.getLayoutParams().height;
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (height > 1 || deltaY > 0)) {
				height += (int) (deltaY / 1.8f);
				setHeaderHeight(height);
				headerHint.setText(height > REFRESH_HEIGHT ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				setSelection(0);
				return true;
			}
			if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1) {
				footer.setText(downY - lastY > LOAD_DISTANCE ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			lastY = -1;
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& header.getLayoutParams().height > REFRESH_HEIGHT && listener != null) {
				refreshing = true;
				setHeaderHeight(REFRESH_HEIGHT);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (getLastVisiblePosition() == getCount() - 1 && downY - ev.getRawY() > LOAD_DISTANCE) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Told when the list is pulled down to refresh or up to load more.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
