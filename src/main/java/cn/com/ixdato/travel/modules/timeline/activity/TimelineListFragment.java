/*
 * Shows timeline entries in a pull-to-refresh list that reloads on every resume, with buttons to
 * create an entry and to open the user's own timeline. Loading uses the same worker pattern as
 * TimelineFragment. queryTimelinesWorker fetches a page from TimelineService, and its callback
 * passes the result to setTimelines, which edits the timelines list the adapter shows.
 * onActivityResult uses the request code to tell the returning screens apart: a created entry
 * reloads the list, and a completed login goes on to the personal timeline. Resume and pause also
 * record analytics events through MobclickAgent.
 */
package cn.com.ixdato.travel.modules.timeline.activity;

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
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.timeline.Timeline;
import cn.com.ixdato.travel.modules.timeline.service.TimelineService;
import cn.com.ixdato.travel.modules.timeline.service.TimelineServiceImpl;

import com.syledex.android.widgets.pulltorefresh.AsyncOnRefreshListener;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshBase;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;
import com.syledex.core.android.log.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TimelineListFragment extends TravelBaseFragment {
	private static final String TAG = TimelineFragment.class.getName();
	/**
	 * LOGIN_REQUEST and CREATE_TIMELINE_REQUEST must stay different, because onActivityResult
	 * chooses its action by request code alone.
	 */
	private static final int LOGIN_REQUEST = 3;
	private static final int CREATE_TIMELINE_REQUEST = 2;
	private PullToRefreshListView contentListView;
	private AsyncOnRefreshListener<ListView, Timeline> refreshListener;
	private TimelineListAdapter adapter;
	private View emptyView;
	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves both buttons and picks its action from the clicked view's id.
			switch (v.getId()) {
			case R.id.create_btn:
				onCreateClick();
				break;
			case R.id.timeline_me_btn:
				onPersonClick();
				break;
			default:
				break;
			}
			
		}
	};
	
	private Button createBtn;
	private Button personBtn;
	
	private AdapterView.OnItemClickListener onContentItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position is reduced by one before indexing timelines, so position 1 is the first
			// held entry.
			Timeline timeline = timelines.get(position - 1);
			// An entry without a member has no id to open, so a toast is shown instead of a new
			// screen.
			if(timeline.getMember() != null){
				Intent intent = new Intent(getActivity(), TimelineActivity.class);
				intent.putExtra(TimelineActivity.INTENT_KEY, 3);
				intent.putExtra(TimelineActivity.INTENT_KEY_ID,timeline.getMember().getId());
				startActivity(intent);
			}
			else{
				makeToast("Data is incomplete, please contact customer service.");
			}
		}
	};
	
	private AsyncOnRefreshListener.RefreshAsyncWorker<Timeline> queryTimelinesWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<Timeline>() {

		@Override
		public DataSet<Timeline> execute(Paging paging) throws Exception {
			// Passes an empty user id, whereas TimelineFragment passes its own userId.
			return service.query("", paging);
		}

		@Override
		public void callback(List<Timeline> list, boolean isAppend)
				throws Exception {
			setTimelines(list, isAppend);
		}
	};


	private List<Timeline> timelines = new ArrayList<Timeline>();
	private TimelineService service = new TimelineServiceImpl();
	
	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timeline_list_layout, null);
		View placeholderView = inflater.inflate(R.layout.placeholder_view, null);
		showTitleText(view, R.string.timeline_list);
		emptyView = view.findViewById(R.id.empty_view);
		contentListView = (PullToRefreshListView) view.findViewById(R.id.content_list);
		createBtn = (Button)view.findViewById(R.id.create_btn);
		personBtn = (Button)view.findViewById(R.id.timeline_me_btn);
		// Lets the list be pulled from either end, so both a fresh load and a further page can be
		// requested.
		contentListView.setMode(PullToRefreshBase.Mode.BOTH );
		refreshListener = new AsyncOnRefreshListener<ListView, Timeline>(this, queryTimelinesWorker);
		// Added as a footer that cannot be selected (null data, isSelectable false), so it never
		// reaches the item click listener; it is added before setAdapter, which older ListView
		// versions require.
		contentListView.getRefreshableView().addFooterView(placeholderView, null, false);
		// Created once and kept when the view is recreated, still backed by the same timelines
		// list.
		if (adapter == null) {
			adapter = new TimelineListAdapter(getActivity(),
					R.layout.timeline_list_adapter, timelines);
		}
		
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(onContentItemClickListener);
		
		createBtn.setOnClickListener(onBtnClickListener );
		personBtn.setOnClickListener(onBtnClickListener );
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getActivity() , "timeline");
		LogUtils.d(TAG, "onResume");
		contentListView.bindAsyncWorker(refreshListener);
		// Reloads on every resume, unlike TimelineFragment, so entries created elsewhere appear
		// when the user comes back.
		refreshListener.executeAsyncTask();
	}
	
	@Override
	public void onPause()  {
		super.onPause();
		MobclickAgent.onEvent(getActivity() , "timeline_out");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK are ignored, so a cancelled login does not open the
		// personal timeline.
		if(resultCode == Activity.RESULT_OK ){
			switch (requestCode) {
			case CREATE_TIMELINE_REQUEST:
				refreshListener.executeAsyncTask();
				break;
			case LOGIN_REQUEST:
				showPersonalTimeline();
				break;
			default:
				break;
			}
		}
	}
	
	private void onCreateClick(){
		Intent intent = new Intent(getActivity(), TimelineActivity.class);
		intent.putExtra(TimelineActivity.INTENT_KEY, 2);
		startActivityForResult(intent, CREATE_TIMELINE_REQUEST);
	}
	
	private void onPersonClick(){
		// A logged-in user goes straight to the personal timeline; otherwise login is started for
		// a result, and the LOGIN_REQUEST branch of onActivityResult continues from there.
		if(helper.isLogin()){
			showPersonalTimeline();
		}
		else{
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST);
		}
	}
	
	private void showPersonalTimeline(){
		Intent intent = new Intent(getActivity(), TimelineActivity.class);
		intent.putExtra(TimelineActivity.INTENT_KEY, 1);
		// Reached only after isLogin returned true or login returned RESULT_OK, which are the
		// conditions of this method's two callers.
		intent.putExtra(TimelineActivity.INTENT_KEY_ID, helper.getLoginMember().getId());
		startActivity(intent);
	}

	/**
	 * 设置动态数据
	 */
	public void setTimelines(List<Timeline> timelineList,
			boolean isAppend) {
		// 判空
		if (timelineList == null || timelineList.isEmpty()) {
			// Same rule as TimelineFragment: a null or empty refresh clears the held entries and
			// shows the empty view; an empty next page keeps them.
			if (!isAppend) {
				this.timelines.clear();
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			emptyView.setVisibility(View.GONE);
			// Example: holding 20 entries, a refresh of 8 leaves 8 and a further page of 8 leaves
			// 28.
			if (!isAppend) {
				this.timelines.clear();
			}
			this.timelines.addAll(timelineList);
			adapter.notifyDataSetChanged();
		}
	}

}
