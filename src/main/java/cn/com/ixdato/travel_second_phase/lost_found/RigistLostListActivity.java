/*
 * Fetches the user's registered lost-item records from the server and shows them in a list.
 * Creating the screen sends a POST with a progress dialog showing. On success the UTF-8 body is
 * parsed by Gson into a BaseListModel2 of Lost, and its rows are bound to the ListView through a
 * LostAdapter. On failure a network-error toast appears, and the dialog is dismissed on both
 * paths.
 */
package cn.com.ixdato.travel_second_phase.lost_found;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel2;
import cn.com.ixdato.travel_second_phase.model.Lost;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class RigistLostListActivity extends Base2Activity implements
		View.OnClickListener {

	private ListView lv_lost_list;
	LostAdapter adapter;
	ArrayList<Lost> listLost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_list);
		// The request goes out before the list view is looked up, so lv_lost_list must be assigned
		// by the time the response callback sets the adapter.
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		send_rigist_lost_list();

	}

	@Override
	protected void findViewById() {
		lv_lost_list = (ListView) findViewById(R.id.lv_lost_list);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("登记记录");
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top-left title button only closes this screen.
		case R.id.top_left_btn:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 登记记录列表
	 */
	private void send_rigist_lost_list() {
		RequestParams params = new RequestParams();
		params.add("entityQuery.type", "1");
		showDialog();
		MyhttpClient.post(this, "/h5/claimorlost/listjson.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						ToastUtil.show(RigistLostListActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						// The dialog is dismissed before parsing, so a body that fails to parse
						// cannot leave it showing.
						dismissDialog();
						try {
							String jsonString = new String(arg2, "UTF-8");
							MyLog.i("登记记录返回", jsonString);
							Gson gson = new Gson();
							BaseListModel2<Lost> listResult = gson.fromJson(
									jsonString,
									new TypeToken<BaseListModel2<Lost>>() {
									}.getType());
							// Each successful response replaces listLost and builds a fresh
							// adapter rather than updating the old one.
							listLost = listResult.rows;
							adapter = new LostAdapter(RigistLostListActivity.this,
									listLost);
							lv_lost_list.setAdapter(adapter);
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							// A malformed body is only logged, so the list keeps its previous
							// adapter, or none, and no toast appears.
							MyLog.i("json解析错误", e.toString());
						}

					}
				});

	}

}
