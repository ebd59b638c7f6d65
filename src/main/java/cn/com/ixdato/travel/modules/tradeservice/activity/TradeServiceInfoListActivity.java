/*
 * Shows a paged, pull-to-refresh list of passenger-guide or transport entries, chosen by the int
 * extra "type", and opens a tapped entry as a web page. onCreate picks the header title and detail
 * URL path from type, wires the adapter, list view and AsyncOnRefreshListener, then starts the
 * first load. For each page, queryServiceWorker.execute runs the matching query, and callback
 * merges the results into infos, the list the adapter renders. The item click handler builds the
 * detail URL from Urls.API_HOST, the chosen path and the entry's id.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.WebViewContentActivity;
import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.tradeservice.TradeServiceInfo;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeService;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeServiceImpl;
import cn.com.ixdato.travel.service.Urls;

import com.syledex.android.widgets.pulltorefresh.AsyncOnRefreshListener;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;
import com.syledex.core.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的出行指南、机场交通显示列表
 *
 */

public class TradeServiceInfoListActivity extends TravelBaseActivity {
	
	private AsyncOnRefreshListener<ListView, TradeServiceInfo> refreshListener;
	
	/**
	 * Values the "type" extra is compared against; when the extra is absent, type defaults to
	 * GUIDE_TYPE.
	 */
	private final int GUIDE_TYPE = 1;
	private final int TRAFFIC_TYPE = 2;
	private int type;
	
	private TradeServiceAdapter adapter;
	private PullToRefreshListView serviceListView;
	private View emptyView;
	/**
	 * Backing list shared with the adapter; callback changes it and then calls
	 * notifyDataSetChanged so the rows redraw.
	 */
	private List<TradeServiceInfo> infos = new ArrayList<TradeServiceInfo>();
	private TradeService tradeService = new TradeServiceImpl();
	/**
	 * Reused across requests; execute overwrites only its paging before each query.
	 */
	private QueryParam queryParam = new QueryParam();
	/**
	 * Detail path ending in "id=", so the entry id is appended directly after it.
	 */
	private String urlType = "";
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		
		super.onCreate(saveInstanceState);
		
		setContentView(R.layout.service_list_layout);
		showTopLeftButton(R.drawable.back_btn_bg);
		type = getIntent().getIntExtra("type", GUIDE_TYPE);
		
		if(type == TRAFFIC_TYPE) {
			showHeaderTitle(R.string.transport);
			urlType = "/wap/service/traffic/detail.shtml?type=app&id=";
		}else {
			showHeaderTitle(R.string.passager_guide);
			urlType = "/wap/service/guide/detail.shtml?type=app&id=";
		}
		
		emptyView = (View)findViewById(R.id.empty_view);
		adapter = new TradeServiceAdapter(TradeServiceInfoListActivity.this, R.layout.service_item_layout, infos);
		// queryServiceWorker is assigned by a field initializer, so it is already non-null when
		// passed here.
		refreshListener = new AsyncOnRefreshListener<ListView, TradeServiceInfo>(this, queryServiceWorker);
		serviceListView = (PullToRefreshListView)findViewById(R.id.trade_service_list);
		serviceListView.setAdapter(adapter);
		serviceListView.bindAsyncWorker(refreshListener);
		serviceListView.setOnItemClickListener(onItemClickListener);
		refreshListener.executeAsyncTask();
	}
	
	private AsyncOnRefreshListener.RefreshAsyncWorker<TradeServiceInfo> queryServiceWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<TradeServiceInfo>() {

		// Stores the requested page in queryParam, then queries guides when type is GUIDE_TYPE and
		// transport for any other value.
		public DataSet<TradeServiceInfo> execute(Paging paging)
				throws Exception {
			queryParam.setPaging(paging);
			if(type == GUIDE_TYPE) {
				return tradeService.queryGuide(queryParam);
			}else {
				return tradeService.queryTransport(queryParam);
			}
		}

		public void callback(List<TradeServiceInfo> serviceInfos, boolean isQueryAppend) throws Exception {
			// Empty result: on an appended page while items are already shown, the list stays as
			// it is. Otherwise the empty view replaces the list. For example, if page 3 returns
			// nothing while 20 items are shown, callback returns early.
			if(serviceInfos == null || serviceInfos.size() == 0) {
				if(isQueryAppend && !infos.isEmpty()) {
					return;
				}
				emptyView.setVisibility(View.VISIBLE);
				serviceListView.setVisibility(View.GONE);
			}else {
				serviceListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				// A non-append load replaces the contents, so a refresh returning 10 items after
				// 30 were shown leaves 10; an append adds to the end.
				if(!isQueryAppend) {
					infos.clear();
				}
				infos.addAll(serviceInfos);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts one from position to index infos, so the row at position 1 opens infos[0].
			// With the transport path and id 42, the URL ends in
			// "/wap/service/traffic/detail.shtml?type=app&id=42".
			String url = new StringBuilder(Urls.API_HOST).append(urlType).append(infos.get(position - 1).getId()).toString();
			if(StringUtils.isNotEmpty(url)) {
				Intent intent = new Intent(TradeServiceInfoListActivity.this, WebViewContentActivity.class);
				intent.putExtra("url", url);
				// The web page title uses the same type test as execute, GUIDE_TYPE or not.
				intent.putExtra("title", type == GUIDE_TYPE ? getString(R.string.passager_guide) : getString(R.string.transport));
				TradeServiceInfoListActivity.this.startActivity(intent);
			}
		}
	};
}
