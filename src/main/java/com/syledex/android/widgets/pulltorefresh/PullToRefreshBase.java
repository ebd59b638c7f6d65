/*
 * Turns vertical drags on the wrapped view into refresh requests. onInterceptTouchEvent records
 * where the finger went down. Once a drag passes the touch slop in a direction the mode allows,
 * and the subclass reports that edge is showing, it picks the header or footer as pulling. From
 * then on onTouchEvent grows that indicator, and on release it either calls OnRefreshListener2 or
 * resets. The refreshing flag blocks new pulls until onRefreshComplete clears it, so the listener
 * has to call it after every load, failed ones included.
 */
package com.syledex.android.widgets.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;

/**
 * A view that wraps a scrollable view and refreshes it when pulled down at its start or pulled up
 * at its end. The pull shows an indicator; released far enough, it calls the listener, which ends
 * the refresh with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls refresh; the value is the ptrMode attribute's (1 start, 2 end, 3 both). */
	public enum Mode {
		PULL_FROM_START(1), PULL_FROM_END(2), BOTH(3);

		final int flags;

		Mode(int flags) {
			this.flags = flags;
		}

		/**
		 * Overload of the enum's own valueOf(String) that takes the attribute's integer; a value
		 * that matches no constant, such as 0 or 4, falls back to PULL_FROM_START.
		 */
		static Mode valueOf(int flags) {
			for (Mode mode : values()) {
				if (mode.flags == flags) {
					return mode;
				}
			}
			return PULL_FROM_START;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final String PULL_TEXT = "下拉刷新";
	private static final String PULL_UP_TEXT = "上拉加载更多";
	private static final String RELEASE_TEXT = "松开即可刷新";
	private static final String REFRESHING_TEXT = "正在加载...";

	protected final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	private final int refreshDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> onRefreshListener;
	private float downY;
	/** The indicator of the pull under way, or null. */
	private TextView pulling;
	private boolean refreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The pull needed to refresh is 60 dp, for example 120 px at density 2; onTouchEvent
		// halves the finger's travel, so the finger must move 240 px there.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
				// A missing value never reaches here because of hasValue; an unknown one becomes
				// PULL_FROM_START through valueOf.
				mode = Mode.valueOf(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
			}
			a.recycle();
		}
		// This runs inside the base constructor, before any subclass field initializers, so an
		// override must not read subclass fields; addIndicators below can use refreshableView only
		// because it is assigned first.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		headerView = createIndicator(context);
		footerView = createIndicator(context);
		// The frames around the indicators are passed, not the TextViews themselves, because
		// createIndicator puts each TextView inside a FrameLayout.
		addIndicators((View) headerView.getParent(), (View) footerView.getParent());
	}

	/**
	 * Returns the TextView, hidden with GONE until a pull shows it; its parent frame is what goes
	 * into the layout.
	 */
	private TextView createIndicator(Context context) {
		FrameLayout frame = new FrameLayout(context);
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setVisibility(GONE);
		frame.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return indicator;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the start and end indicators around the refreshable view. */
	protected void addIndicators(View header, View footer) {
		// Index 0 puts the header above the refreshable view; the footer is appended after it.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Whether the view shows its start, so a pull down refreshes. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its end, so a pull up loads more. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Ends the refresh: hides the indicators. */
	public void onRefreshComplete() {
		// Also clearing pulling means the next gesture must cross the touch slop again before
		// anything is intercepted.
		refreshing = false;
		pulling = null;
		headerView.setVisibility(GONE);
		footerView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh runs, every touch goes to the child, so the list scrolls normally.
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// The mode's bits are tested one by one: BOTH (3) passes both tests, PULL_FROM_END (2)
			// only the second. The header is tried first, for example with dy = +30 and a slop of
			// 16.
			if (dy > touchSlop && (mode.flags & 1) != 0 && isReadyForPullStart()) {
				pulling = headerView;
			} else if (-dy > touchSlop && (mode.flags & 2) != 0 && isReadyForPullEnd()) {
				pulling = footerView;
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later events reach
		// onTouchEvent and the chosen indicator stays fixed for that gesture.
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == null || refreshing) {
			return false;
		}
		// Half the finger's travel: a 200 px move gives a distance of 100, which is then split as
		// 50 px of top and 50 px of bottom padding.
		float distance = Math.abs(event.getY() - downY) / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			pulling.setVisibility(VISIBLE);
			pulling.setText(distance >= refreshDistance ? RELEASE_TEXT : pulling == headerView ? PULL_TEXT : PULL_UP_TEXT);
			pulling.setPadding(0, (int) distance / 2, 0, (int) distance / 2);
			return true;
		case MotionEvent.ACTION_UP:
			// Without a listener, even a long enough pull only resets the indicators.
			if (distance >= refreshDistance && onRefreshListener != null) {
				refreshing = true;
				pulling.setText(REFRESHING_TEXT);
				pulling.setPadding(0, 0, 0, 0);
				if (pulling == headerView) {
					onRefreshListener.onPullDownToRefresh(this);
				} else {
					onRefreshListener.onPullUpToRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		default:
			return true;
		}
	}
}
