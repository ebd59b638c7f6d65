/*
 * Shows one user's timeline entries in a pull-to-refresh list and lets the user start creating a
 * new entry. The self flag chooses between the personal title with the footer shown and the
 * general title with the footer hidden. Loading goes through an AsyncOnRefreshListener built
 * around queryTimelinesWorker. The worker's execute asks TimelineService for a page for userId,
 * and its callback passes the result to setTimelines, which edits the timelines list the adapter
 * displays. onResume binds that listener and loads only while timelines is empty, and a successful
 * return from the create screen forces a reload.
 */
package cn.com.ixdato.travel.modules.timeline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.timeline.Timeline;
import cn.com.ixdato.travel.modules.timeline.service.TimelineService;
import cn.com.ixdato.travel.modules.timeline.service.TimelineServiceImpl;

import com.syledex.android.widgets.pulltorefresh.AsyncOnRefreshListener;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class TimelineFragment extends TravelBaseFragment {
	/**
	 * Set only by the two-argument constructor; an instance made with the empty constructor keeps
	 * false and gets the general title with the footer hidden.
	 */
	private boolean self = false;
	/**
	 * Request code that onActivityResult checks before reloading after a new entry has been
	 * created.
	 */
	private static final int CREATE_TIMELINE_REQUEST = 1;
	private PullToRefreshListView contentListView;
	private AsyncOnRefreshListener<ListView, Timeline> refreshListener;
	private TimelineAdapter adapter;
	private View emptyView;
	private Button photographBtn;
	private View footerView;
	private View.OnClickListener onCreateListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), TimelineActivity.class);
			intent.putExtra(TimelineActivity.INTENT_KEY, 2);
			// Started for a result so that onActivityResult can reload the list when the create
			// screen returns RESULT_OK; TimelineListFragment passes the same value 2 for its
			// create button.
			startActivityForResult(intent, CREATE_TIMELINE_REQUEST);
		}
	};
	
	private AsyncOnRefreshListener.RefreshAsyncWorker<Timeline> queryTimelinesWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<Timeline>() {

		@Override
		public DataSet<Timeline> execute(Paging paging) throws Exception {
			// Returns the page of entries that paging describes for this fragment's userId.
			return service.query(userId, paging);
		}

		@Override
		public void callback(List<Timeline> list, boolean isAppend)
				throws Exception {
			// isAppend tells setTimelines whether the list is a further page to add or a fresh
			// load that replaces the held entries.
			setTimelines(list, isAppend);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), TimelineDetailActivity.class);
			// One is subtracted from position before indexing timelines, so list position 1 opens
			// timelines.get(0); the detail screen gets that entry's thumbnail name under the key
			// url.
			intent.putExtra("url", timelines.get(position - 1).getThumbnailName());
			startActivity(intent);
		}
	};

	/**
	 * Backing list shared with the adapter; setTimelines edits it in place and then notifies the
	 * adapter, so this must stay the same list object.
	 */
	private List<Timeline> timelines = new ArrayList<Timeline>();
	private TimelineService service = new TimelineServiceImpl();


	private String userId;

	public TimelineFragment(String userId, boolean self) {
		this.self = self;
		this.userId = userId;
	}

	/**
	 * For the system, which recreates a fragment without arguments; TimelineActivity then
	 * replaces it with one made from its intent.
	 */
	public TimelineFragment() {
	}

	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timeline_layout, null);
		showTopBackBtn(view);
		emptyView = view.findViewById(R.id.empty_view);
		footerView = view.findViewById(R.id.footer_layout);
		if(self){
			showTitleText(view, R.string.timeline_me);
		}
		else{
			showTitleText(view, R.string.timeline);
			// For someone else's timeline the footer_layout view is hidden as well.
			footerView.setVisibility(View.GONE);
		}
		photographBtn = (Button)view.findViewById(R.id.photograph_btn);
		photographBtn.setOnClickListener(onCreateListener );
		contentListView = (PullToRefreshListView) view.findViewById(R.id.content_list);
		contentListView.setOnItemClickListener(onItemClickListener);
		// A new listener is built each time the view is created, and onResume binds it to the
		// list.
		refreshListener = new AsyncOnRefreshListener<ListView, Timeline>(this, queryTimelinesWorker);
		// The adapter is created once and reused when the view is recreated, so it still shows the
		// same timelines list and earlier entries reappear without a reload.
		if (adapter == null) {
			adapter = new TimelineAdapter(getActivity(),
					R.layout.timeline_adapter, timelines);
		}
		contentListView.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful create result reloads; a cancelled create screen leaves the list
		// unchanged.
		if(resultCode == Activity.RESULT_OK && requestCode == CREATE_TIMELINE_REQUEST){
			refreshListener.executeAsyncTask();
		}
	}

	@Override
	protected void onTopLeftClick(View topLeftBtn) {
		// 左上角关闭事件（关闭当前Activity）
		this.topLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	// 当该页面被切换到顶部，执行该方法
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("debug", "onResume");
		contentListView.bindAsyncWorker(refreshListener);
		// Loads only when nothing is held, so coming back to this screen keeps the current entries
		// instead of querying again; TimelineListFragment reloads on every resume.
		if (timelines.isEmpty()) {
			LogUtils.d("debug", "timelines is empty");
			refreshListener.executeAsyncTask();
		}
	}

	/**
	 * 设置动态数据
	 */
	public void setTimelines(List<Timeline> timelineList,
			boolean isAppend) {
		// 判空
		if (timelineList == null || timelineList.isEmpty()) {
			// A null or empty refresh clears the held entries and shows the empty view; an empty
			// next page keeps them.
			if (!isAppend) {
				timelines.clear();
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			emptyView.setVisibility(View.GONE);
			// Example: holding 10 entries, a refresh of 5 leaves 5 and a further page of 5 leaves
			// 15; in both cases the empty view is hidden.
			if (!isAppend) {
				timelines.clear();
			}
			timelines.addAll(timelineList);
			adapter.notifyDataSetChanged();
		}
	}




}
