/*
 * Shows the user's parking coupons and redeems a scanned coupon code. onCreate runs initData,
 * findViewById, initUI and setListener in that order. initUI sets the title and at once posts to
 * the coupon-query endpoint. On success that request stores the parsed list in mCoupons and
 * attaches a CouponsAdapter that reads that field directly. The get button opens the scanner;
 * onActivityResult passes the scanned text to send_serch_car, which posts it to the
 * add-use-coupons endpoint and toasts the server's message. Both requests show the progress
 * dialog, and each failure and success callback dismisses it.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.model.Coupons;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class GetCouponsActivity extends Base2Activity implements
		View.OnClickListener {

	private Button btn_get_coupons;
	private ListView lv_coupons;
	/**
	 * Coupon list shared with CouponsAdapter; it stays null until a query succeeds, and getCount
	 * treats null as an empty list.
	 */
	ArrayList<Coupons> mCoupons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_park);
		initData();
		// Must run before initUI and setListener, since the query callback uses lv_coupons and
		// setListener uses btn_get_coupons.
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViewById() {
		btn_get_coupons = (Button) findViewById(R.id.btn_get_coupons);
		lv_coupons = (ListView) findViewById(R.id.lv_coupons);
		findViewById(R.id.top_left_btn).setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("获得停车优惠券");
		// The query is asynchronous, so the list fills in some time after onCreate returns.
		send_coupons();
	}

	@Override
	protected void setListener() {
		btn_get_coupons.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.btn_get_coupons:
			Intent intent = new Intent(this, CaptureActivity.class);
			// onActivityResult dispatches on the result code, not on this request code.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * An empty code only shows a toast; otherwise the code is posted as the entity.code parameter.
	 */
	private void send_serch_car(String code) {
		if (code.equals("")) {
			ToastUtil.show(this, "不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("entity.code", code);
			showDialog();
			MyhttpClient.post(this, "/api/addUseCoupons.shtml", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);
							ToastUtil
									.show(GetCouponsActivity.this,
											GetCouponsActivity.this
													.getResources().getString(
															R.string.network_error));
							dismissDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							// The dialog is dismissed before parsing, so it also closes when
							// decoding or JSON parsing throws.
							dismissDialog();
							try {
								String response = new String(responseBody,
										"UTF-8");
								MyLog.i("优惠券生成返回", response);
								BaseModel<String> result = new Gson()
										.fromJson(
												response,
												new TypeToken<BaseModel<String>>() {
												}.getType());
								if (result.isSuccess()) {
									ToastUtil.show(GetCouponsActivity.this,
											result.getfailMsg());

								} else {
									ToastUtil.show(GetCouponsActivity.this,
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

		// Only the scanner's SCAN_RESULT_CODE is handled; any other result code, including a
		// cancelled scan, does nothing.
		case Content.SCAN_RESULT_CODE:
			Bundle extras2 = data.getExtras();
			String result = extras2.getString("result");
			// For a 20-character result the slice is substring(4, 7), three characters, and it is
			// only logged. The full result is sent unchanged either way.
			if (result.length() >= 16) {
				String r = result.substring(result.length() - 16, result.length()-13);
				MyLog.i("result = "+r);
			}
			send_serch_car(result);
			break;
		}
	}

	private void send_coupons() {

		RequestParams params = new RequestParams();

		showDialog();
		MyhttpClient.post(GetCouponsActivity.this,
				"/api/queryCoupons.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers,
								responseBody, error);
						ToastUtil.show(GetCouponsActivity.this,
								getResources()
										.getString(
												R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers,
								responseBody);
						dismissDialog();
						try {
							String response = new String(
									responseBody, "UTF-8");
							MyLog.i("查询停车优惠券", response);
							BaseListModel<Coupons> result = new Gson()
									.fromJson(
											response,
											new TypeToken<BaseListModel<Coupons>>() {
											}.getType());
							if (result.isSuccess()) {
								// Each successful query replaces the list and builds a new adapter
								// rather than notifying the old one.
								mCoupons = result.getData();
								lv_coupons
										.setAdapter(new CouponsAdapter(
												GetCouponsActivity.this));
							} else {
								ToastUtil.show(GetCouponsActivity.this,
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

	/**
	 * Reads the outer mCoupons on every call, so it always shows whatever list the activity holds.
	 */
	public class CouponsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CouponsAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mCoupons == null ? 0 : mCoupons.size();
		}

		public Object getItem(int position) {
			return mCoupons.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, and convertView is not reused.
			convertView = mInflater.inflate(R.layout.item_coupons, null);

			((TextView) convertView.findViewById(R.id.tv_name))
					.setText("获得日期："+mCoupons.get(position).createTime);
			((TextView) convertView.findViewById(R.id.tv_floor))
					.setText("优惠价格："+mCoupons.get(position).price);

			// Only the exact state "YESSTATE" shows the unused label. Any other value, null
			// included, shows the used label.
			if ("YESSTATE".equals(mCoupons.get(position).state)) {
				((TextView) convertView.findViewById(R.id.tv_address))
						.setText("状        态：未使用");
			} else {
				((TextView) convertView.findViewById(R.id.tv_address))
						.setText("状        态：已使用");
			}

			return convertView;
		}

	}
}
