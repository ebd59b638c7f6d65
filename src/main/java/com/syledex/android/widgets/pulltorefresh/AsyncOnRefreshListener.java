package com.syledex.android.widgets.pulltorefresh;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.android.mvc.KaKaDroidFragmentActivity;
import com.syledex.android.mvc.KaKaFragment;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;

/**
 * Loads the pages of a pull-to-refresh list through its owner's executeTask: a pull down (or
 * executeAsyncTask) loads page 1 in place of the list, a pull up appends the next page. The
 * listener counts the pages itself and stops at the last page the server reports; the next pages
 * keep the page size that the worker's service left in the paging of the last load.
 */
public class AsyncOnRefreshListener<V extends View, T> implements PullToRefreshBase.OnRefreshListener2<V> {

	public static final int PAGE_SIZE = 10;

	private final KaKaDroidFragmentActivity activity;
	private final KaKaFragment fragment;
	private final RefreshAsyncWorker<T> worker;
	private PullToRefreshBase<V> refreshView;
	/** The last page loaded. */
	private int currentPage;
	/** The number of pages the server reported; 0 when unknown. */
	private int pages;
	/** The page size of the last load's paging, as the worker's service left it. */
	private int pageSize = PAGE_SIZE;

	public AsyncOnRefreshListener(KaKaDroidFragmentActivity activity, RefreshAsyncWorker<T> worker) {
		this.activity = activity;
		this.fragment = null;
		this.worker = worker;
	}

	public AsyncOnRefreshListener(KaKaFragment fragment, RefreshAsyncWorker<T> worker) {
		this.activity = null;
		this.fragment = fragment;
		this.worker = worker;
	}

	void setRefreshView(PullToRefreshBase<V> refreshView) {
		this.refreshView = refreshView;
	}

	/** Loads page 1. */
	public void executeAsyncTask() {
		load(1, false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
		load(1, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
		if (pages > 0 && currentPage >= pages) {
			refreshView.onRefreshComplete();
			return;
		}
		load(currentPage + 1, true);
	}

	private void load(final int page, final boolean appendMode) {
		final Paging paging = new Paging();
		paging.setCurrentPage(page);
		paging.setPageSize(appendMode ? pageSize : PAGE_SIZE);
		AsyncWorker<DataSet<T>> task = new AsyncWorker<DataSet<T>>() {
			@Override
			public DataSet<T> execute() throws Exception {
				try {
					return worker.execute(paging);
				} finally {
					complete();
				}
			}

			@Override
			public void callback(DataSet<T> result) throws Exception {
				List<T> data = result == null ? null : result.getData();
				currentPage = page;
				pageSize = paging.getPageSize();
				if (result != null && result.getPaging() != null) {
					pages = result.getPaging().getPages();
				}
				worker.callback(data != null ? data : new ArrayList<T>(), appendMode);
			}
		};
		if (activity != null) {
			activity.executeTask(task, false);
		} else {
			fragment.executeTask(task, false);
		}
	}

	private void complete() {
		if (refreshView != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			});
		}
	}

	/** Loads one page and shows it. */
	public interface RefreshAsyncWorker<T> {
		DataSet<T> execute(Paging paging) throws Exception;

		/** @param appendMode true when the data is the next page, to add after the list's items */
		void callback(List<T> data, boolean appendMode) throws Exception;
	}
}
