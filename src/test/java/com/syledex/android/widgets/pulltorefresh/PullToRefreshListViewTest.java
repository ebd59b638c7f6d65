/*
 * Builds a list screen whose PullToRefreshListView is fed by an AsyncOnRefreshListener, loads page
 * one when it is created, then simulates a pull-up drag and checks that page two is appended. The
 * worker makes three rows per page and reports two pages in all; its callback replaces the rows on
 * refresh, keeps them in append mode, and records the row count in loads, which the test polls.
 * RowAdapter shows each string in the text view of the platform simple list item through the
 * view-holder adapter, and row positions are checked past the pull indicator that comes first in
 * the list.
 */
package com.syledex.android.widgets.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.syledex.android.mvc.KaKaDroidFragmentActivity;
import com.syledex.android.widgets.ViewHolderArrayAdapter;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * initViewHolder finds the text view once for a new row view; fillViewHolder puts the item at
	 * the position into it.
	 */
	static class RowAdapter extends ViewHolderArrayAdapter<RowAdapter.Row, String> {
		RowAdapter(Context context, List<String> items) {
			super(context, android.R.layout.simple_list_item_1, items);
		}

		@Override
		protected Row initViewHolder(View view) {
			Row row = new Row();
			row.text = (TextView) view.findViewById(android.R.id.text1);
			return row;
		}

		@Override
		protected void fillViewHolder(Row row, int position) {
			row.text.setText(getItem(position));
		}

		static class Row extends ViewHolderArrayAdapter.ViewHolder {
			TextView text;
		}
	}

	/** A list of two pages of three rows, loaded like the app's list screens. */
	public static class ListActivity extends KaKaDroidFragmentActivity {
		final List<String> rows = new ArrayList<String>();
		final List<Integer> loads = new ArrayList<Integer>();
		PullToRefreshListView listView;
		RowAdapter adapter;

		final AsyncOnRefreshListener.RefreshAsyncWorker<String> worker = new AsyncOnRefreshListener.RefreshAsyncWorker<String>() {
			@Override
			public DataSet<String> execute(Paging paging) {
				// Rows are named after the page asked for, so page 2 gives p2-1, p2-2 and p2-3.
				List<String> page = new ArrayList<String>();
				for (int i = 1; i <= 3; i++) {
					page.add("p" + paging.getCurrentPage() + "-" + i);
				}
				Paging result = new Paging();
				// The result reports two pages in all, whichever page was asked for.
				result.setPages(2);
				DataSet<String> data = new DataSet<String>();
				data.setData(page);
				data.setPaging(result);
				return data;
			}

			@Override
			public void callback(List<String> data, boolean appendMode) {
				// On a refresh the old rows go first; in append mode page two follows page one.
				if (!appendMode) {
					rows.clear();
				}
				rows.addAll(data);
				// rows is the list the adapter was built on, so notifying it is enough to show the
				// change.
				adapter.notifyDataSetChanged();
				// Records the row count after each load: 3 after page one, 6 after page two.
				loads.add(rows.size());
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			listView = new PullToRefreshListView(this);
			// BOTH allows pulling at either end; the pull-up at the end is what loads the next
			// page.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			adapter = new RowAdapter(this, rows);
			listView.setAdapter(adapter);
			setContentView(listView);
			AsyncOnRefreshListener<ListView, String> refreshListener = new AsyncOnRefreshListener<ListView, String>(this, worker);
			listView.bindAsyncWorker(refreshListener);
			// The first page is loaded here, without any gesture.
			refreshListener.executeAsyncTask();
		}
	}

	private static void waitFor(List<?> list, int size) throws InterruptedException {
		for (int i = 0; i < 500 && list.size() < size; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * A single-pointer event at x = 100 and the given y, dispatched straight to the view and
	 * recycled after.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void showsPageOneThenAppendsPageTwoOnPullUp() throws Exception {
		ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
		waitFor(activity.loads, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.listView.getRefreshableView();
		// Row 0 of the list is the pull indicator; the items follow it.
		assertEquals(3 + 2, list.getCount());
		// Child 1 is the first item, as child 0 is the indicator.
		assertEquals("p1-1", ((TextView) list.getChildAt(1)).getText().toString());

		// A drag from y = 300 to the top: a short move first, then a long one, then release, i.e.
		// a pull-up.
		touch(activity.listView, MotionEvent.ACTION_DOWN, 300);
		touch(activity.listView, MotionEvent.ACTION_MOVE, 280);
		touch(activity.listView, MotionEvent.ACTION_MOVE, 0);
		touch(activity.listView, MotionEvent.ACTION_UP, 0);
		waitFor(activity.loads, 2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[p1-1, p1-2, p1-3, p2-1, p2-2, p2-3]", activity.rows.toString());
		assertEquals(6 + 2, list.getCount());
		// Child 6 is the sixth item after the indicator, the last row of page two.
		assertEquals("p2-3", ((TextView) list.getChildAt(6)).getText().toString());
	}
}
