/*
 * Looks up a plate's parking bill and pays it, using two requests that share the bill field. A
 * query fills bill and the text, and shows the pay button only when an amount is due. A failed or
 * empty answer clears bill and hides the button, so paying only runs after a successful query with
 * a positive amount. Paying posts the bill's order number and opens a payment page whose URL is
 * built from the returned appid and token.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.model.ParkBill;
import cn.com.ixdato.travel_second_phase.model.Wxpay;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Parking fee: the bill of a plate number (ParkBill) and its payment. Paying asks the server for a
 * WeChat payment token (Wxpay); with resCode 0 the payment page opens in SeeBigImgActivity,
 * otherwise resMsg is shown.
 */
public class ExpenseParkActivity extends Base2Activity implements View.OnClickListener {

	private EditText et_plate;
	private TextView tv_bill;
	private Button btn_query, btn_pay;
	/**
	 * Set by a successful bill query and cleared by a failed one. send_pay reads its orderNo.
	 */
	private ParkBill bill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findViewById() {
		LinearLayout root = headerRoot();
		et_plate = new EditText(this);
		btn_query = new Button(this);
		tv_bill = new TextView(this);
		btn_pay = new Button(this);
		root.addView(et_plate);
		root.addView(btn_query);
		root.addView(tv_bill);
		root.addView(btn_pay);
		setContentView(root);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("支付停车费");
		et_plate.setHint("请输入车牌号");
		// The plate field starts from Content.car_number, so a known plate can be queried at once.
		et_plate.setText(Content.car_number);
		btn_query.setText("查询");
		btn_pay.setText("支付");
		// Stays hidden until a bill with an amount due arrives.
		btn_pay.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		btn_query.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_query) {
			// The plate is trimmed and upper-cased before the query, so " ab123 " is sent as
			// "AB123".
			send_bill(et_plate.getText().toString().trim().toUpperCase());
		} else if (v == btn_pay) {
			send_pay();
		} else {
			finish();
		}
	}

	private void send_bill(String plateNo) {
		showDialog();
		RequestParams params = new RequestParams();
		params.put("entityQuery.plateNo", plateNo);
		MyhttpClient.post(this, "/api/getParkBill.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dismissDialog();
				ToastUtil.show(ExpenseParkActivity.this, getResources().getString(R.string.network_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				dismissDialog();
				try {
					String response = new String(responseBody, "UTF-8");
					MyLog.i("停车账单返回", response);
					BaseModel<ParkBill> result = new Gson().fromJson(response,
							new TypeToken<BaseModel<ParkBill>>() {
							}.getType());
					// A success flag that comes without data is handled as a failure too.
					if (result.isSuccess() && result.getData() != null) {
						bill = result.getData();
						tv_bill.setText(bill.parkName + "\n进场时间：" + bill.entryTime + "\n停留时间："
								+ bill.elapsedTime + "\n待支付：" + bill.payable + "元");
						// A bill with payable 0 is shown but cannot be paid. A bill with payable
						// 12 shows the button.
						btn_pay.setVisibility(bill.payable > 0 ? View.VISIBLE : View.GONE);
					} else {
						// Clearing bill ensures no earlier bill stays payable after a later query
						// fails.
						bill = null;
						tv_bill.setText("");
						btn_pay.setVisibility(View.GONE);
						ToastUtil.show(ExpenseParkActivity.this, result.getfailMsg());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
				}
			}
		});
	}

	private void send_pay() {
		showDialog();
		RequestParams params = new RequestParams();
		// bill is non-null here because the pay button is visible only while bill holds a bill
		// with an amount due.
		params.put("entity.orderNo", bill.orderNo);
		MyhttpClient.post(this, "/api/wxpay.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dismissDialog();
				ToastUtil.show(ExpenseParkActivity.this, getResources().getString(R.string.network_error));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				dismissDialog();
				try {
					String response = new String(responseBody, "UTF-8");
					MyLog.i("微信支付返回", response);
					Wxpay pay = new Gson().fromJson(response, Wxpay.class);
					// A resCode of 0 leads to the page URL, which joins API_HOST with the appid
					// and the token as query parameters.
					if (pay.resCode == 0) {
						startActivity(new Intent(ExpenseParkActivity.this, SeeBigImgActivity.class)
								.putExtra("url", Urls.API_HOST + "/h5/wxpay/pay.shtml?appid="
										+ pay.appid + "&token=" + pay.token));
					} else {
						// Otherwise the server's message is shown and no page opens.
						ToastUtil.show(ExpenseParkActivity.this, pay.resMsg);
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
