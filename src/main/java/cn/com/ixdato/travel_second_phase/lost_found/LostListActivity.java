/*
 * Shows a paged list of lost-item records that match search criteria passed in the starting
 * Intent, fetching each page from the server and appending it to the list. onCreate reads the
 * criteria and sends the first request, then binds the XListView to an adapter over listLost,
 * which each successful response extends. Pulling to load more asks for the next page while
 * currentPage is below pageCunt, the page count from the last successful response. A failed
 * request steps currentPage back so the same page is asked for again. Tapping a row opens
 * ImagePagerActivity with that record's image URL.
 */
package cn.com.ixdato.travel_second_phase.lost_found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import com.calveno.readilyphoto.ImagePagerActivity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.Lost;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.view.XListView;
import cn.com.ixdato.travel_second_phase.view.XListView.IXListViewListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class LostListActivity extends Base2Activity implements OnClickListener , IXListViewListener{
	/** 失物图片服务器 */
	public static String IMG_HOST = "http://www.travel-app.example";

	String star;
	String end;
	String spclass;
	String spplace;
	private XListView lv_lost_list;
	LostAdapter adapter;
	ArrayList<Lost> listLost;
	/**
	 * currentPage is the page last requested. pageCunt starts at 1, so load-more sends nothing
	 * until a response reports more pages.
	 */
	private int currentPage = 1;
	private int pageCunt = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_list);
		// initData starts the first request before the list and adapter exist; the success
		// callback relies on initUI having created listLost and adapter by the time it runs.
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		star = getIntent().getStringExtra("star");
		end = getIntent().getStringExtra("end");
		spclass = getIntent().getStringExtra("spclass");
		spplace = getIntent().getStringExtra("spplace");
		send_rigist_lost_list();
	}

	@Override
	protected void findViewById() {
		lv_lost_list = (XListView) findViewById(R.id.lv_lost_list);
		lv_lost_list.setPullLoadEnable(true);
		// Pull-up load-more is turned on and pull-down refresh is turned off; this activity
		// receives both callbacks.
		lv_lost_list.setPullRefreshEnable(false);
		lv_lost_list.setXListViewListener(this);
	}

	@Override
	protected void initUI() {
		((TextView)findViewById(R.id.title_value)).setText("搜索结果");
		listLost = new ArrayList<Lost>();
		adapter = new LostAdapter(this, listLost);
		lv_lost_list.setAdapter(adapter);
		lv_lost_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// positions are offset by one for the list header
				Intent intent = new Intent(LostListActivity.this,ImagePagerActivity.class);
				// arg2 counts the list header, so position 1 maps to listLost index 0.
				intent.putExtra("img", IMG_HOST + "/web_img/" + listLost.get(arg2 - 1).txt_img);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		}
	}
	private void send_rigist_lost_list(){
		RequestParams params = new RequestParams();
		params.add("startTime", star);
		params.add("endTime", end);
		// The category and place filters are sent only when they are non-null and non-empty, while
		// both time bounds are always added.
		if(spclass != null && !spclass.equals("")){
			params.add("txt_lb", spclass);
		}
		if(spplace != null && !spplace.equals("")){
			params.add("txt_dd", spplace);
		}
		params.add("currentPage", String.valueOf(currentPage));
		showDialog();
		MyhttpClient.post(this, "/second/claim/loadClaimList.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						ToastUtil.show(LostListActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
						// Undoes the increment from onLoadMore so the failed page is requested
						// again. For example, a failure on page 3 leaves currentPage at 2, and the
						// next load-more retries page 3. Page 1 is never decremented.
						if(currentPage > 1){
							currentPage --;
						}
						onLoad();
					}

					@SuppressLint("ShowToast")
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						dismissDialog();
						// The loading indicators are stopped before parsing, so they clear even if
						// the body fails to decode or parse.
						onLoad();
						try {
							String result = new String(arg2, "UTF-8");
							MyLog.i("登记记录返回", result);
							Gson g = new Gson();
							@SuppressWarnings("unchecked")
							BaseListModel<Lost> base = g
									.fromJson(
											result,
											new TypeToken<BaseListModel<Lost>>() {
											}.getType());
							if (base.isSuccess2()) {
								// New rows are appended rather than replacing the list, so it
								// grows page by page.
								for(int i = 0 ; i < base.getData().size() ; i++){
									listLost.add(base.getData().get(i));
								}
								
								adapter.notifyDataSetChanged();
								// countPage from the server sets the upper bound that onLoadMore
								// checks.
								pageCunt = base.countPage;
							} else {
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(LostListActivity.this,
										base.getfailMsg(), 0).show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException err) {
							MyLog.i("json解析错误", err.toString());
						}
					}
				});
	}
	@Override
	public void onRefresh() {
		// Resets to the first page and requests it; the result is appended to whatever listLost
		// already holds.
		currentPage = 1;
		send_rigist_lost_list();
	}
	@Override
	public void onLoadMore() {
		MyLog.i("pageCunt = " + pageCunt);
		// With pageCunt 3, load-more requests pages 2 and 3, then shows the no-more-data toast and
		// only stops the indicators.
		if(currentPage < pageCunt){
			currentPage ++;
			send_rigist_lost_list();
		}else{
			ToastUtil.show(LostListActivity.this, "没有更多数据");
			onLoad();
		}
	}
	/**
	 * Ends both the load-more and refresh indicators. It runs after every response, success or
	 * failure, and when there are no more pages.
	 */
	public void onLoad() {
		lv_lost_list.stopLoadMore();
		lv_lost_list.stopRefresh();
	}
}
