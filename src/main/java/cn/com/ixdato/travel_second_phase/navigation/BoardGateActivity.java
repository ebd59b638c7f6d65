/*
 * Shows a map screen titled "我的位置" whose top-left button closes it. onCreate sets the layout, then
 * runs the MapActivity hooks initData, findViewById, initUI and setListener in that order.
 * send_serch_car posts a number to the code-sending endpoint behind a progress dialog and shows
 * any failure message from the reply.
 */
package cn.com.ixdato.travel_second_phase.navigation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.MapActivity;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.webservice.gis.entity.POI;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class BoardGateActivity extends MapActivity implements View.OnClickListener{

	
	ArrayList<POI> naPOIs;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must be set before the hooks run, since they look up views inside it.
			setContentView(R.layout.activity_board_gate);
			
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
			findViewById(R.id.top_left_btn).setOnClickListener(this);
			findViewById(R.id.top_right_btn_layout).setOnClickListener(this);
		}

		@Override
		protected void initUI() {
			TextView title_value = (TextView) findViewById(R.id.title_value);
			title_value.setText("我的位置");
		}

		@Override
		protected void setListener() {
		}

		@Override
		public void onClick(View v) {
			// Only top_left_btn is handled; clicks on top_right_btn_layout reach default and do
			// nothing.
			switch (v.getId()) {
			case R.id.top_left_btn:
				finish();
				
			default:
				break;
			}
			
			
		}
			
			
		private void send_serch_car(String num) {
			// An empty number stops here with a toast and no request; a null number throws on
			// equals.
			if (num.equals("")) {
				ToastUtil.show(BoardGateActivity.this, "车牌号不能为空");
				return;
			}

			RequestParams params = new RequestParams();
			params.put("entityQuery.telephone", num);
			

			// Each callback dismisses this dialog, so it closes on both failure and success.
			showDialog();

			MyhttpClient.post(BoardGateActivity.this, "/api/sendCode.shtml",
					params, (new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							ToastUtil.show(BoardGateActivity.this, getResources()
									.getString(R.string.network_error));
							dismissDialog();
						}

						@Override
						public void onSuccess(int arg0, Header[] headers,
								byte[] arg2) {
							super.onSuccess(arg0, headers, arg2);
							// Dismissed before parsing so a parse error cannot leave the dialog
							// open.
							dismissDialog();
							try {
								String params = new String(arg2, "UTF-8");
								MyLog.i("车牌号位置查找返回", params);
								// The anonymous TypeToken keeps the BaseModel<String> type
								// argument, so Gson fills data as a String.
								BaseModel<String> resData = new Gson()
										.fromJson(
												params,
												new TypeToken<BaseModel<String>>() {
												}.getType());
								// A successful reply, code 0, shows nothing; otherwise the message
								// comes from resMsg or resultDescription.
								if (!resData.isSuccess())
									ToastUtil.show(BoardGateActivity.this,
											resData.getfailMsg());

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JsonSyntaxException e) {
								// Malformed JSON is only logged, with no message to the user.
								MyLog.i("json解析错误", e.toString());

							}

						}
					}));
		}
}
