/*
 * Shows news and broadcasts as two tabs that share one pull-to-refresh list view and one empty
 * view. Each tab keeps its own item list, adapter and refresh listener. Switching tabs binds that
 * tab's listener to the list view and then either loads the tab, when its list is empty, or
 * reattaches its cached adapter. Query results come back through the worker callbacks, which
 * refill the tab's list and show either the list or the empty view. Item clicks pass the item's
 * content and a tab title to a listener supplied by the host.
 */
package cn.com.ixdato.travel.modules.news.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.news.News;
import cn.com.ixdato.travel.modules.news.service.NewsService;
import cn.com.ixdato.travel.modules.news.service.NewsServiceImpl;

import com.syledex.android.widgets.pulltorefresh.AsyncOnRefreshListener;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsAndBroadcastFragment extends TravelBaseFragment{

	public static final int NEWS_TAB  = 1;
	public static final int BROADCAST_TAB = 2;
	
	private PullToRefreshListView newsListView;
	
	private View emptyView;

	private RadioGroup newsTabGroup;
	
	private NewsAdapter newsAdapter;
	private AsyncOnRefreshListener<ListView, News> newsRefreshListener;
	
	private NewsAdapter broadcastAdapter;
	private AsyncOnRefreshListener<ListView, News> broadcastRefreshListener;
	
	/**
	 * Decides which adapter and worker the shared list view uses; the fragment starts on the news
	 * tab.
	 */
	private int currentTab = NEWS_TAB;
	private List<News> newsList = new ArrayList<News>();
	private List<News> broadcastList = new ArrayList<News>();
	private NewsEventListener listener;

	private NewsService newsService = new NewsServiceImpl();
	
	/**
	 * Shared by both tabs; each query overwrites its paging just before the call.
	 */
	private QueryParam queryParam = new QueryParam();

	@Override
	protected View getSubFragmentView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_layout, container, false);
		
		super.showTitleText(v, R.string.news_and_broadcast);
		
		newsTabGroup = (RadioGroup)v.findViewById(R.id.news_tab_group);
		newsTabGroup.setOnCheckedChangeListener(onNewsTabChangeListener);
		
		newsAdapter = new NewsAdapter(getActivity(),R.layout.news_item_layout, newsList);
		// Each refresh listener pairs this fragment with a worker that runs the query and a
		// callback that fills the list.
		newsRefreshListener = new AsyncOnRefreshListener<ListView , News>(this,queryNewsListWorker);
		
		broadcastAdapter = new NewsAdapter(getActivity(),R.layout.news_item_layout, broadcastList);
		broadcastRefreshListener = new AsyncOnRefreshListener<ListView , News>(this,queryBroadcastListWorker);
		
		emptyView = v.findViewById(R.id.empty_view);
		
		newsListView = (PullToRefreshListView)v.findViewById(R.id.news_broadcast_list);
		newsListView.setOnItemClickListener(onNewsClickListener);
		
		// Runs after every view is found, because it touches both the list view and the empty
		// view.
		showCurrentTab();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records an analytics event on each resume, and another on each pause.
		MobclickAgent.onEvent(getActivity(), "new");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onEvent(getActivity(), "new_out");
	}
	
	
	@Override
	protected void onCityChange() {
		super.onCityChange();
		// Only the visible tab is reloaded. The other tab's cached list is cleared, so it is
		// refetched when selected.
		switch(currentTab){
		case NEWS_TAB:
			broadcastList.clear();
			newsListView.bindAsyncWorker(newsRefreshListener);
			newsRefreshListener.executeAsyncTask();
			break;
		case BROADCAST_TAB:
			newsList.clear();
			newsListView.bindAsyncWorker(broadcastRefreshListener);
			broadcastRefreshListener.executeAsyncTask();
			break;
		default:
			break;
		}
	}

	private RadioGroup.OnCheckedChangeListener onNewsTabChangeListener = new RadioGroup.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any checked id other than the news button selects broadcasts.
			if(checkedId == R.id.news_tab){
				currentTab = NEWS_TAB;
			}else{
				currentTab = BROADCAST_TAB;
			}
			showCurrentTab();
		}
	};
	
	
	private AdapterView.OnItemClickListener onNewsClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parentView, View view,
				int position, long id) {
			// Clicks are ignored until a host sets the listener.
			if(listener != null){
				News news;
				String title;
				if(currentTab == BROADCAST_TAB){
					// The click position is one ahead of the backing list: position 1 maps to
					// index 0.
					news = broadcastList.get(position - 1);
					title = getString(R.string.broadcast);
				}else{
					news = newsList.get(position - 1);
					title = getString(R.string.news);
				}
				
				// The content goes out as the first argument, which the host activity puts in as
				// the url.
				listener.showNewsDetail(news.getContent(),title);
			}
			
		}
		
	};
	
	
	public void setListener(NewsEventListener listener){
		this.listener = listener;
	}
	
	private AsyncOnRefreshListener.RefreshAsyncWorker<News> queryNewsListWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<News>() {

		@Override
		public DataSet<News> execute(Paging p) throws Exception {
			queryParam.setPaging(p);
			return newsService.queryNews(queryParam);
		}

		@Override
		public void callback(List<News> resultList, boolean queryMore) throws Exception {
			// An empty refresh result hides the list and shows the empty view. The cached list is
			// cleared, so the tab is fetched again when it is next shown.
			if (resultList.size() == 0 && !queryMore) {
				newsList.clear();
				newsAdapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
				newsListView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				newsListView.setVisibility(View.VISIBLE);
				// A refresh replaces the list, while a load-more appends to it.
				if(!queryMore){
					newsList.clear();
				}
				newsList.addAll(resultList);
				newsAdapter.notifyDataSetChanged();
				// The adapter is set again only while this tab is shown, because the shared list
				// view may still hold the other tab's adapter.
				if(currentTab == NEWS_TAB){
					newsListView.setAdapter(newsAdapter);
				}
			}
		}
	};
	
	private AsyncOnRefreshListener.RefreshAsyncWorker<News> queryBroadcastListWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<News>() {

		@Override
		public DataSet<News> execute(Paging p) throws Exception {
			queryParam.setPaging(p);
			return newsService.queryBroadCast(queryParam);
		}

		@Override
		public void callback(List<News> resultList, boolean queryMore) throws Exception {
			// Follows the same rules as the news callback, applied to the broadcast list and
			// adapter.
			if (resultList.size() == 0 && !queryMore) {
				broadcastList.clear();
				broadcastAdapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
				newsListView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				newsListView.setVisibility(View.VISIBLE);
				if(!queryMore){
					broadcastList.clear();
				}
				broadcastList.addAll(resultList);
				broadcastAdapter.notifyDataSetChanged();
				if(currentTab == BROADCAST_TAB){
					newsListView.setAdapter(broadcastAdapter);
				}
			}
		}
	};
	
	private void showCurrentTab(){
		switch(currentTab){
		case NEWS_TAB:
			newsListView.bindAsyncWorker(newsRefreshListener);
			// An empty list triggers a fetch, and its callback attaches the adapter only if this
			// tab is still current. For example, if the user switches to broadcasts and back to
			// news before the reply arrives, the news adapter stays in place while the broadcast
			// list is filled.
			if (newsList.size() == 0) {
				newsRefreshListener.executeAsyncTask();
			} else {
				newsListView.setAdapter(newsAdapter);
				newsListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			break;
		case BROADCAST_TAB:
			newsListView.bindAsyncWorker(broadcastRefreshListener);
			if (broadcastList.size() == 0) {
				broadcastRefreshListener.executeAsyncTask();
			} else {
				newsListView.setAdapter(broadcastAdapter);
				newsListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			break;
		// currentTab only ever holds the two tab constants, so this branch does nothing.
		default:
			break;
		}
	}
	
	/**
	 * Implemented by the host to open an item's detail; the first argument is the item's content.
	 */
	public interface NewsEventListener{
		public void showNewsDetail(String news , String title);
	}
}
