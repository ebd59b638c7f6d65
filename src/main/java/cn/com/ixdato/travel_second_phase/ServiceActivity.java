/*
 * Shows an airport service menu in which each tile opens either a native screen or a guide web
 * page, and offers a title search against the server whose results open guide pages. onCreate runs
 * initData, findViewById, initUI and setListener in that order, and the views they look up are
 * shared through fields. hashMap links each label in itemName to its tile view, so list rows can
 * be turned back into tile clicks and tiles can be shown or hidden by city. The city id from
 * helper decides the FAQ page id and whether two tiles are shown.
 */
package cn.com.ixdato.travel_second_phase;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.WebViewContentActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.AirportMapActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.CommonTelListActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceInfoListActivity;
import cn.com.ixdato.travel.widgets.ClearEditText;
import cn.com.ixdato.travel_second_phase.lost_found.LostFoundFA;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends TravelBaseActivity implements
		View.OnClickListener {

	/** Host of the guide pages. */
	public static String GUIDE_HOST = "http://wap.airportguide.example";

	private View ll_item_1;
	private View ll_item_2;
	private ImageView iv_in_out_1;
	private ImageView iv_in_out_2;
	private ClearEditText actv_search;
	private ListView lv_serch;
	private View ll_main;

	/**
	 * Labels used as hashMap keys; the index order must match the view ids put in setListener, and
	 * initXMUI relies on index 1 for the FAQ tile and index 2 for the lost-and-found tile.
	 */
	String itemName[] = new String[] { "乘机指南", "常见问题", "失物招领", "机场地图","呼叫中心", 
			"边防检查","海关检查", "检验检疫", "行李托运", "机票相关","违禁品" };

	/**
	 * Maps each label to its tile view; created in initData and filled in setListener.
	 */
	private HashMap<String, View> hashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData calls setContentView, so it must come before findViewById or every lookup would
		// return null.
		initData();
		findViewById();
		initUI();
		setListener();
	}

	protected void initData() {
		setContentView(R.layout.activity_service);
		hashMap = new HashMap<String, View>();
	}

	protected void findViewById() {
		ll_item_1 = (View) findViewById(R.id.ll_item_1);
		ll_item_2 = (View) findViewById(R.id.ll_item_2);
		iv_in_out_1 = (ImageView) findViewById(R.id.iv_in_out_1);
		iv_in_out_2 = (ImageView) findViewById(R.id.iv_in_out_2);
		actv_search = (ClearEditText) findViewById(R.id.actv_search);
		lv_serch = (ListView) findViewById(R.id.ll_serch);
		ll_main = findViewById(R.id.ll_main);
	}

	protected void initUI() {
		iv_in_out_1.setOnClickListener(this);
		iv_in_out_2.setOnClickListener(this);
		// This listener turns a row's text back into its tile view and replays that tile's click;
		// send_serch replaces it once search results arrive.
		lv_serch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view is cast to TextView and its text used as the key, so rows must
				// carry exactly one of the itemName labels.
				View v = hashMap.get(((TextView) view).getText().toString());
				itemOnclick.onClick(v);
			}

		});
	}

	protected void setListener() {
		hashMap.put(itemName[0], findViewById(R.id.ll_chengji));
		hashMap.put(itemName[1], findViewById(R.id.ll_problem));
		hashMap.put(itemName[2], findViewById(R.id.ll_lost));
		hashMap.put(itemName[3], findViewById(R.id.ll_map));
		hashMap.put(itemName[4], findViewById(R.id.ll_call));
		hashMap.put(itemName[5], findViewById(R.id.ll_bianfang));
		hashMap.put(itemName[6], findViewById(R.id.ll_haiguang));
		hashMap.put(itemName[7], findViewById(R.id.ll_jianyi));
		hashMap.put(itemName[8], findViewById(R.id.ll_xingli));
		hashMap.put(itemName[9], findViewById(R.id.ll_jipiao));
		hashMap.put(itemName[10], findViewById(R.id.ll_weijin));

		// All tiles share itemOnclick, which picks its action from the clicked view's id.
		hashMap.get(itemName[0]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[1]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[2]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[3]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[4]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[5]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[6]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[7]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[8]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[9]).setOnClickListener(itemOnclick);
		hashMap.get(itemName[10]).setOnClickListener(itemOnclick);
		findViewById(R.id.tv_custome).setOnClickListener(this);
		// Clearing the text restores the main panel, but typing alone never searches; a search
		// runs only when tv_custome is clicked.
		actv_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (actv_search.getText().toString().equals("")) {
					ll_main.setVisibility(View.VISIBLE);
					lv_serch.setVisibility(View.GONE);
				}

			}
		});
		
		// initXMUI reads hashMap, so it must run after the map is filled above.
		initXMUI();
	}

	/**
	 * Web-guide tiles send a "url" and "title" extra to WebViewContentActivity; map, call centre,
	 * boarding guide and lost-and-found open their own activities instead.
	 */
	private View.OnClickListener itemOnclick = new View.OnClickListener() {

		// Reassigned on every click, so no extras carry over from an earlier click.
		Intent intent;

		@Override
		public void onClick(View v) {
			intent = new Intent(ServiceActivity.this,
					WebViewContentActivity.class);
			String url = "";
			String id = "";
			String title = "";
			switch (v.getId()) {
			case R.id.ll_problem:
				title = "常见问题";
				// The FAQ page id follows the city id: 1 gives 20, 2 gives 62, 3 gives 63, 4 gives
				// 64, and any other value falls back to 20; for city 3 the page is GUIDE_HOST +
				// "/wap/service/guide/detail.shtml?type=app&id=63".
				switch (helper.getCityId()) {
				case 1:
					url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
					id = "20";
					break;
				case 2:
					id = "62";
					url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
					break;
				case 3:
					id = "63";
					url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
					break;
				case 4:
					id = "64";
					url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
					break;
				default:
					id = "20";
					url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
					break;
				}
				intent.putExtra("url", url + id);
				intent.putExtra("title", title);
				startActivity(intent);
				break;
			case R.id.ll_map:
				startActivity(new Intent(ServiceActivity.this,
						AirportMapActivity.class));
				break;
			case R.id.ll_call:
				startActivity(new Intent(ServiceActivity.this,
						CommonTelListActivity.class));
				break;
			// Opens the list screen with a "type" extra of 1 rather than a web page.
			case R.id.ll_chengji:
				intent = new Intent(ServiceActivity.this,
						TradeServiceInfoListActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.ll_bianfang:
				url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
				id = "24";
				title = "边防检查";
				intent.putExtra("url", url + id);
				intent.putExtra("title", title);
				startActivity(intent);
				break;
			case R.id.ll_haiguang:
				url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
				id = "25";
				title = "海关检查";
				intent.putExtra("url", url + id);
				intent.putExtra("title", title);
				startActivity(intent);
				break;
			case R.id.ll_jianyi:
				url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
				id = "26";
				title = "检验检疫";
				intent.putExtra("url", url + id);
				intent.putExtra("title", title);
				startActivity(intent);
				break;
			case R.id.ll_xingli:
				url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
				id = "27";
				title = "行李托运";
				intent.putExtra("url", url + id);
				intent.putExtra("title", title);
				startActivity(intent);
				break;
			case R.id.ll_lost:
				startActivity(new Intent(ServiceActivity.this, LostFoundFA.class));
				break;
			case R.id.ll_jipiao:
				url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
				id = "28";
				title = "机票相关";
				intent.putExtra("url", url + id);
				intent.putExtra("title", title);
				startActivity(intent);
				break;
			case R.id.ll_weijin:
				url = GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id=";
				id = "29";
				title = "违禁品";
				intent.putExtra("url", url + id);
				intent.putExtra("title", title);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_custome:
			String key = actv_search.getText().toString();
			// An empty key sends no request and simply shows the main panel again with the result
			// list hidden.
			if (!key.equals("")) {
				ll_main.setVisibility(View.GONE);
				lv_serch.setVisibility(View.VISIBLE);
				send_serch(key);
			} else {
				ll_main.setVisibility(View.VISIBLE);
				lv_serch.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_in_out_1:
			out_in_view(ll_item_1, iv_in_out_1);
			break;
		case R.id.iv_in_out_2:
			out_in_view(ll_item_2, iv_in_out_2);
			break;
		}
	}

	/**
	 * 内容区域显示隐藏
	 * 
	 * @param v
	 * @param iv
	 */
	private void out_in_view(View v, ImageView iv) {
		// Toggles the section: expanding shows icon_in, collapsing shows icon_out.
		if (v.getVisibility() == View.GONE) {
			v.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.icon_in);
		} else {
			v.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.icon_out);
		}
	}

	/**
	 * 连续两次按返回键 退出程序
	 */
	private long exitTime = 0;

	/**
	 * With exitTime starting at 0, the first back press always shows the toast and records the
	 * time; a second press within 2000 ms exits, e.g. presses at 10000 and 11500 ms differ by
	 * 1500, so the app finishes and the process ends.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default handling does not close the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the text as "param.title"; the reply is read as JSON with a "recordset" array whose
	 * objects carry "title" and "id".
	 */
	private void send_serch(String title) {
		RequestParams params = new RequestParams();
		params.put("param.title", title);
		MyhttpClient.post(this, "/api/service/guide/searchByTitle.shtml",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(ServiceActivity.this, getResources()
								.getString(R.string.network_error));

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("搜索结果返回", response);
							final JSONObject obj = new JSONObject(response);
							// The array is sized to the recordset and filled in the same order, so
							// list position i matches record i, which the click handler below
							// depends on.
							String listoJson[] = new String[obj.getJSONArray(
									"recordset").length()];
							for (int i = 0; i < listoJson.length; i++) {
								listoJson[i] = obj.getJSONArray("recordset")
										.getJSONObject(i).getString("title");
							}
							final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
									ServiceActivity.this,
									R.layout.auto_edit_style, listoJson);
							lv_serch.setAdapter(arrayAdapter);
							// Replaces the label-based listener from initUI; a click builds the
							// detail URL from the chosen record's "id" and uses its "title" as the
							// page title.
							lv_serch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										Intent intent = new Intent(
												ServiceActivity.this,
												WebViewContentActivity.class);
										intent.putExtra(
												"url",
												GUIDE_HOST + "/wap/service/guide/detail.shtml?type=app&id="
														+ obj.getJSONArray(
																"recordset")
																.getJSONObject(
																		position)
																.getString("id"));
										intent.putExtra(
												"title",
												obj.getJSONArray("recordset")
														.getJSONObject(position)
														.getString("title"));
										startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
							// Asks the freshly set adapter to redraw its rows.
							arrayAdapter.notifyDataSetChanged();

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show(ServiceActivity.this, getResources()
									.getString(R.string.network_error));
						}
					}
				});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the city-based tile visibility each time the screen resumes; the check
		// confirms setListener has already filled the map.
		if(hashMap.get(itemName[8])!=null)
		initXMUI();
	}

	public void initXMUI() {		
		// Only city 1 shows the lost-and-found and FAQ tiles; other cities make them INVISIBLE, so
		// they still keep their space in the layout.
		if(helper.getCityId()==1){
			hashMap.get(itemName[2]).setVisibility(View.VISIBLE);
			hashMap.get(itemName[1]).setVisibility(View.VISIBLE);
		}else{
			hashMap.get(itemName[2]).setVisibility(View.INVISIBLE);
			hashMap.get(itemName[1]).setVisibility(View.INVISIBLE);
		}
	}

}
