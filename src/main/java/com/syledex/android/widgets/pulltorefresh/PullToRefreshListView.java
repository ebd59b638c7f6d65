/*
 * Puts the pull-to-refresh behaviour on a ListView. The indicators go in as header and footer
 * rows, so they scroll with the items. The edge checks use the list's visible positions and child
 * bounds to decide when a pull may start.
 */
package com.syledex.android.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. Its indicators are the list's header and footer rows, so item
 * positions given to listeners count the header row first.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Gives the list the platform list id, so code that looks it up by that id finds it.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addIndicators(View header, View footer) {
		// The false arguments make the indicator rows unselectable. This runs from the base
		// constructor, after refreshableView is set.
		refreshableView.addHeaderView(header, null, false);
		refreshableView.addFooterView(footer, null, false);
	}

	/** Binds the listener that loads the pages of this list. */
	public <T> void bindAsyncWorker(AsyncOnRefreshListener<ListView, T> listener) {
		// The listener gets this view first so it can call onRefreshComplete after each load.
		listener.setRefreshView(this);
		setOnRefreshListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		refreshableView.setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// With no rows laid out, both edges count as reached, so any drag past the slop can
		// refresh.
		if (refreshableView.getChildCount() == 0) {
			return true;
		}
		return refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = refreshableView.getChildCount();
		if (count == 0) {
			return true;
		}
		// getCount includes the header and footer rows, so the last visible position must be the
		// footer row, and it must end inside the bottom padding.
		return refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1
				&& refreshableView.getChildAt(count - 1).getBottom()
						<= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}
}
