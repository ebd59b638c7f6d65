/*
 * Records where the user parked. The user picks a car park from a spinner built from
 * ParkMainActivity.instance.listParking and enters a space number, or scans a space QR code that
 * fills in both. The selected index lives in position. It is seeded from the saved "park_id_num"
 * preference and updated by the spinner listener and by scan matches. Confirming saves the space
 * number and park id to preferences and shows a success dialog that finishes the activity. The
 * screen reads ParkMainActivity.instance throughout, so onCreate finishes at once when that
 * instance is null.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.utils.DialogUtils;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.PreferencesUtils;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NeetParkActivity extends Base2Activity implements View.OnClickListener {

	private Button btn_neet_park;
	private AutoCompleteTextView et_plate_number;
	ListView lv_parking;
	private Spinner spinner_coupons;
	private EditText et_end_no;
	String number;
	/**
	 * Index into listParking, shared by the spinner, the confirm button and scan handling.
	 */
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning right after finish() skips the layout and setup, all of which read
		// ParkMainActivity.instance.
		if (ParkMainActivity.instance == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_neet_park);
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
		btn_neet_park = (Button) findViewById(R.id.btn_neet_park);
		et_plate_number = (AutoCompleteTextView) findViewById(R.id.et_plate_number);
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		spinner_coupons = (Spinner) findViewById(R.id.spinner_coupons);
		et_end_no = (EditText) findViewById(R.id.et_end_no);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText(getResources()
				.getString(R.string.neet_park));
		initSpaner();
		position = PreferencesUtils.getIntFromSPMap(this, "park_id_num");
		// A saved index past the end falls back to the first park, e.g. a saved 5 with 3 parks
		// becomes 0.
		if(position >= ParkMainActivity.instance.listParking.size() )position = 0;
		spinner_coupons.setSelection(position);
		// Restores the last entered space number and puts the cursor after it.
		et_end_no.setText(PreferencesUtils.getValueFromSPMap(this, "end_no"));
		et_end_no.setSelection(et_end_no.getText().toString().length());
	}

	private void initSpaner() {
		// Names are built in list order, so a spinner index is also a listParking index.
		if (ParkMainActivity.instance.listParking != null) {
			String[] mItems = new String[ParkMainActivity.instance.listParking
					.size()];
			for (int i = 0; i < ParkMainActivity.instance.listParking.size(); i++) {
				mItems[i] = ParkMainActivity.instance.listParking.get(i).parkName;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.custom_spiner_text_item, mItems);
			spinner_coupons.setAdapter(adapter);
		}
	}

	@Override
	protected void setListener() {
		btn_neet_park.setOnClickListener(this);
		findViewById(R.id.btn_scan).setOnClickListener(this);
		spinner_coupons
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int arg2, long arg3) {
						// Keeps position in step with the user's spinner choice.
						position = arg2;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.btn_scan:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_neet_park:
			number = et_end_no.getText().toString();
			// With no parks nothing happens, which avoids get(position) on an empty list.
			if (ParkMainActivity.instance.listParking.size() == 0) {
				break;
			}
			send_serch_car(number,
					ParkMainActivity.instance.listParking.get(position).parkId);
			break;
		default:
			break;
		}
	}

	/**
	 * Registration here makes no network call. It saves the number under "neet_park_num" and the
	 * selected park id under "neet_iport", then shows the finishing success dialog.
	 */
	private void send_serch_car(String end_no, String parkId) {
		if ("".equals(end_no)) {
			ToastUtil.show(NeetParkActivity.this, "停车位编号不能为空");
		} else {
			PreferencesUtils.putValueToSPMap(this, "neet_park_num", number);
			PreferencesUtils.putValueToSPMap(this, "neet_iport",
					ParkMainActivity.instance.listParking.get(position).parkId);
			DialogUtils.dialogShowFinish(this, "停车登记成功",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}

	/**
	 * Splits the scanned text on '&' and requires at least three parts. It strips the "lotId=" and
	 * "spaceNo=" prefixes, so "lotId=A&spaceNo=12&t=1" sends name "A" and spaceNo "12". A response
	 * with resCode 0 shows the finishing success dialog; any other code toasts the server's
	 * failMsg.
	 */
	private void send_add(String str) {
		MyLog.i(str);
		String[] map = str.split("&");
		if (map.length < 3) {
			ToastUtil.show(this, "二维码错误");
		} else {
			showDialog();
			RequestParams params = new RequestParams();
			try {
				params.put("entity.name", map[0].replace("lotId=", ""));
				params.put("entity.spaceNo", map[1].replace("spaceNo=", ""));
			} catch (Exception e) {
				ToastUtil.show(this, "二维码格式错误");
				return;
			}

			MyhttpClient.post(this, "/api/parkingAdd.shtml", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody,
									error);
							ToastUtil
									.show(NeetParkActivity.this,
											NeetParkActivity.this
													.getResources().getString(
															R.string.network_error));
							dismissDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							dismissDialog();
							try {
								String response = new String(responseBody,
										"UTF-8");
								MyLog.i("停车登记返回", response);
								BaseModel<String> result = new Gson()
										.fromJson(
												response,
												new TypeToken<BaseModel<String>>() {
												}.getType());
								switch (result.getresCode()) {
								case 0:
									DialogUtils.dialogShowFinish(
											NeetParkActivity.this, "停车登记成功",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											});
									break;
								default:
									ToastUtil.show(NeetParkActivity.this,
											result.getfailMsg());
									break;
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

	/**
	 * Offers to scan the space code; confirming opens the scanner with request code 1, the same
	 * path as the scan button.
	 */
	private void show_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("未查询到车辆信息，请扫描停车位旁的二维码");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(NeetParkActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

		case Content.SCAN_RESULT_CODE:
			Bundle extras2 = data.getExtras();
			String result = extras2.getString("result");
			// For "lotId=P1&spaceNo=23", "P1" is matched against each parkId. If no park matches,
			// position keeps its previous value. A result with no '&' makes map[1] throw, which is
			// caught and reported as a QR-code error.
			String[] map = result.split("&");
			try {
				for (int i = 0; i < ParkMainActivity.instance.listParking.size(); i++) {
					if (map[0].replace("lotId=", "").equals(
							ParkMainActivity.instance.listParking.get(i).parkId)) {
						position = i;
						break;
					}
				}
				spinner_coupons.setSelection(position);
				et_end_no.setText(map[1].replace("spaceNo=", ""));
				// After the fields are filled, the raw scanned text is posted with a description
				// label. Registration still needs the confirm button.
				send_code(result, "停车位二维码");
			} catch (Exception e) {
				ToastUtil.show(this,
						getResources().getString(R.string.tow_code_error));
			}
			break;
		}
	}

	/**
	 * Fire-and-forget: both callbacks only call super, so the user never sees the outcome.
	 */
	private void send_code(String code, String type) {
		RequestParams params = new RequestParams();
		params.put("entity.name", code);
		params.put("entity.description", type);

		MyhttpClient.post(this, "/h5/recordcode/save.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
					}
				});

	}

	/**
	 * Backed by ParkMainActivity.instance.parkArray, a JSONArray, instead of a list.
	 */
	public class ParkAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ParkAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return ParkMainActivity.instance.parkArray == null ? 0
					: ParkMainActivity.instance.parkArray.length();
		}

		public Object getItem(int position) {
			// Stays null and is returned as null when the element at position is not a JSON
			// object.
			JSONObject jsonObject = null;
			try {
				jsonObject = ParkMainActivity.instance.parkArray
						.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call. If the element or its "spaceNo" key is
			// missing, the row keeps its layout text.
			convertView = mInflater.inflate(R.layout.item_park, null);
			try {
				((TextView) convertView.findViewById(R.id.tv_name))
						.setText("车牌号："
								+ ParkMainActivity.instance.parkArray
										.getJSONObject(position).getString(
												"spaceNo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
