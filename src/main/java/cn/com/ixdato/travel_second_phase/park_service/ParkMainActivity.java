/*
 * Serves as the parking-service hub: on creation it shows a zoomable map image, requests the
 * parking-lot list from the server and keeps it in listParking, then routes each menu button to a
 * detail screen. It publishes itself through the static instance field, which ResidualActivity
 * reads to get the list, so that screen only works while this one is alive. Buttons other than
 * back are held until the list has arrived, and until then a tap re-sends the request. send_query
 * passes the chosen lot to later screens through shared preferences rather than intent extras.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.Parking;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.PreferencesUtils;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import com.calveno.readilyphoto.utils.TouchView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;

public class ParkMainActivity extends Base2Activity implements View.OnClickListener {
	/**
	 * Set at the end of onCreate and cleared in onDestroy; other activities read listParking
	 * through it and finish themselves when it is null.
	 */
	public static ParkMainActivity instance = null;
	public Handler mHandler;

	private TouchView myWeb;
	private String url = "drawable://" + R.drawable.t3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_main);
		// initData runs first so ImageLoadUtil.init_imageLoader has been called before initWebview
		// hands the image to load_img_big.
		initData();
		findViewById();
		initUI();
		setListener();
		initWebview();
		instance = this;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		myWeb = (TouchView) findViewById(R.id.my_web);
		ImageLoadUtil.load_img_big(url, myWeb);
	}

	@Override
	protected void initData() {
		ImageLoadUtil.init_imageLoader(this);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				}
			};
		};

	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("停车服务");
		send_park_list();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.btn_neet_park).setOnClickListener(this);
		findViewById(R.id.btn_go_park).setOnClickListener(this);
		findViewById(R.id.btn_expense_park).setOnClickListener(this);
		findViewById(R.id.btn_residual_park).setOnClickListener(this);
		findViewById(R.id.btn_coupons_park).setOnClickListener(this);
		findViewById(R.id.top_left_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: expense needs a login, then every button except back needs
		// listParking, and only when both pass does the switch dispatch. A tap on expense while
		// not logged in opens the login screen even if the list is still missing.
		if (v.getId() != R.id.top_left_btn
				&& v.getId() == R.id.btn_expense_park && !helper.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			
		}else if(v.getId() != R.id.top_left_btn
				&& listParking==null){
			ToastUtil.show(this, "还未获得停车场列表，请稍后试");
			send_park_list();
		}else {
			switch (v.getId()) {
			case R.id.top_left_btn:
				finish();
				break;
			case R.id.btn_neet_park:
				startActivity(new Intent(this, NeetParkActivity.class));
				break;
			case R.id.btn_go_park:
				send_query();
				break;
			case R.id.btn_coupons_park:
				startActivity(new Intent(this, GetCouponsActivity.class));
				break;
			case R.id.btn_expense_park:
					startActivity(new Intent(this, ExpenseParkActivity.class));
				break;
			case R.id.btn_residual_park:
				startActivity(new Intent(this, ResidualActivity.class));
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only when it still points at this object, so a newer instance created before
		// this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			url = data.getStringExtra("url");
			ImageLoadUtil.load_img_big(url, myWeb);
		}
	}

	private void send_park_list() {
		RequestParams params = new RequestParams();
		// The dialog is dismissed in both onFailure and onSuccess, so each request closes the
		// dialog it opened.
		showDialog();
		 MyhttpClient.post(this, "/api/getParkingListJson.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int failStatus, Header[] header,
							byte[] responseBody, Throwable error) {
						super.onFailure(failStatus, header, responseBody, error);
						ToastUtil.show(ParkMainActivity.this, getResources()
								.getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int successStatus, Header[] header,
							byte[] responseBody) {
						super.onSuccess(successStatus, header, responseBody);
						dismissDialog();
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("停车场列表返回", response);
							Gson g = new Gson();
							Type type = new TypeToken<BaseListModel<Parking>>() {
							}.getType();
							BaseListModel<Parking> result = g.fromJson(response,
									type);
							// On a failed result or a JSON syntax error listParking keeps its
							// previous value, which stays null after the first attempt and makes
							// onClick send the request again.
							if (result.isSuccess()) {
								listParking = result.getData();
							} else {
								ToastUtil.show(ParkMainActivity.this,
										result.getfailMsg());
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}
				});
	}
	
	public void send_query(){
		Intent mIntent = new Intent(this, FindParkActivity.class);
		String space_no = PreferencesUtils.getValueFromSPMap(this,
				"neet_park_num");
		String iport = PreferencesUtils.getValueFromSPMap(this,
				"neet_iport");
		PreferencesUtils.putValueToSPMap(this, "end_no",
				space_no);
		// Picks the last lot whose parkId equals the saved neet_iport value, falling back to 0;
		// for parkIds A, B, C and iport B the stored index is 1. ResidualActivity reads this index
		// as its initial spinner selection.
		int i_position = 0;
		for (int i = 0; i < listParking.size(); i++) {
			if (iport.equals(listParking.get(i).parkId)) {
				i_position = i;
			}
		}
		PreferencesUtils.putIntToSPMap(this,
				"park_id_num", i_position);
		startActivity(mIntent);
	}

	public ArrayList<Parking> listParking;
	public JSONArray parkArray;
}
