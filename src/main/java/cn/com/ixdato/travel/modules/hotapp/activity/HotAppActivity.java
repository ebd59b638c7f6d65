/*
 * Shows a list of promoted apps fetched from the server and lets the user launch one or open its
 * web page. onCreate binds an adapter to the shared apps list and then starts a background worker.
 * The worker's callback refills that list and notifies the adapter, so the adapter must exist
 * before the task starts. Row button clicks come back through the adapter listener, which either
 * opens the app by its bundle or fires a VIEW intent for its web address.
 */
package cn.com.ixdato.travel.modules.hotapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.hotapp.HotApp;
import cn.com.ixdato.travel.modules.hotapp.service.HotAppService;
import cn.com.ixdato.travel.modules.hotapp.service.HotAppServiceImpl;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class HotAppActivity extends TravelBaseActivity {

	private HotAppService service = new HotAppServiceImpl();
	
	private HotAppAdapter appAdapter;
	
	private ListView listView;
	
	private List<HotApp> apps = new ArrayList<HotApp>();
	
	private AsyncWorker<List<HotApp>> queryHotAppWorker = new AsyncWorker<List<HotApp>>() {

		@Override
		public List<HotApp> execute() throws Exception {
			// Passes no paging, so the service sends no page parameter.
			return service.query(null);
		}

		@Override
		public void callback(List<HotApp> result) throws Exception {
			// A null or empty result leaves any existing rows as they are instead of clearing the
			// list.
			if (result == null || result.size() == 0) {
				return;
			} else {
				// The list is changed in place because the adapter was built over this same
				// instance. Assigning a new list would leave the adapter showing the old rows.
				apps.clear();
				apps.addAll(result);
				appAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	private HotAppAdapter.HotAppAdapterListener hotAppAdapterListener = new HotAppAdapter.HotAppAdapterListener() {
		
		@Override
		public void lauchApp(HotApp app) {
			ApplicationUtils.openApplication(HotAppActivity.this, app.getBundle(), 
					app.getDownloadUrl(), getString(R.string.app_download_tip, app.getName()));
		}
		
		@Override
		public void openWap(HotApp app){
		    Intent intent = new Intent();    
            intent.setAction("android.intent.action.VIEW");    
            Uri content_url = Uri.parse(app.getWapUrl());   
            intent.setData(content_url);  
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can handle this web address.
            }
		}
		
	};
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.hot_app_layout);
		showHeaderTitle(R.string.hot_app);
		showTopLeftButton(R.drawable.back_btn_bg);
		appAdapter = new HotAppAdapter(this, R.layout.hot_app_apdater, apps);
		appAdapter.setAdapterListener(hotAppAdapterListener);
		listView = (ListView) findViewById(R.id.hot_app_list_view);
		listView.setAdapter(appAdapter);
		executeTask(queryHotAppWorker);
	}
	
}
