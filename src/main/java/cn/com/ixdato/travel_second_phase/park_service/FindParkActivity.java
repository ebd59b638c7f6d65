/*
 * Lets the user pick a parking lot and look up a car by plate number or a route by space number,
 * using the lot list held by ParkMainActivity.instance. onCreate closes at once if that screen is
 * gone; otherwise it builds the dialog, binds views, restores the last lot and end space from
 * preferences, and wires listeners. The isFirst flag follows whichever input last took focus and
 * decides whether a button sends a plate request or a space-number route request. Successful
 * replies open Find2ParkActivity or SeeCarActivity with an image URL, and plate lookups then call
 * send_plate, which stores the chosen lot index and records the plate on the server.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.BaseListModel2;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.model.CarRoute;
import cn.com.ixdato.travel_second_phase.model.CarShow;
import cn.com.ixdato.travel_second_phase.model.Plate;
import cn.com.ixdato.travel_second_phase.ui.CustomDialogLock;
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

public class FindParkActivity extends Base2Activity implements View.OnClickListener {

    private AutoCompleteTextView et_plate_number;
    public EditText              et_end_no;
    private Spinner              spinner_coupons;
    /**
     * Set at the end of onCreate and cleared in onDestroy only while it still points at this
     * screen, so a late onDestroy from an older screen cannot clear a newer one's reference.
     */
    public static FindParkActivity instance = null;
    private CustomDialogLock       dialog;
	/**
	 * True after the plate field gains focus and false after the space field does; onClick uses it
	 * to choose between the plate and space-number requests.
	 */
	private boolean isFirst = false;
	/**
	 * Index into ParkMainActivity.instance.listParking for the selected lot; the spinner listener
	 * updates it and initUI restores it from "park_id_num".
	 */
	int position = 0;
	private View ll_t3;
	/**
	 * Taken from the "name" intent extra and compared with each lot's parkId to find its spinner
	 * row.
	 */
	public String parkId;
	public String spaceNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step reads ParkMainActivity.instance.listParking, so without that screen
        // this one finishes before any view is touched.
        if (ParkMainActivity.instance == null) {
            finish();
            return;
        }
        // initData and findViewById must run before initUI, because initUI and the listeners use
        // the dialog and the view fields they assign.
        setContentView(R.layout.activity_find_park);
        initData();
        findViewById();
        initUI();
        setListener();
    	instance = this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void initData() {
        // The dialog's scan and OK buttons send their clicks to this activity's onClick.
        dialog = new CustomDialogLock(this, "查找失败，请输入以下信息再次查找");
        dialog.btn_scan1.setOnClickListener(this);
        dialog.btn_custom_dialog_ok.setOnClickListener(this);

    }

    @Override
    protected void findViewById() {
        ((View) findViewById(R.id.top_left_btn)).setOnClickListener(this);
        et_plate_number = (AutoCompleteTextView) findViewById(R.id.et_plate_number);
        spinner_coupons = (Spinner) findViewById(R.id.spinner_coupons);
        et_end_no = (EditText) findViewById(R.id.et_end_no);
        ll_t3 = findViewById(R.id.ll_t3);

    }

    @Override
    protected void initUI() {
        ((TextView) findViewById(R.id.title_value)).setText(getResources().getString(R.string.go_park));

        initSpaner();
        initT34(); // 初始化T3T4圖標

        // 初始化车牌号联动框数据
        String str =
        		PreferencesUtils.getValueFromSPMap(this, "car_no_list");
        // The stored plate history is a comma-joined string, so "A1,B2" gives two suggestions in
        // the autocomplete list.
        String [] arr = str.split(",");
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.auto_edit_style, arr);
		et_plate_number.setAdapter(arrayAdapter);
		// 延迟弹出联动框
		et_plate_number.postDelayed(new Runnable() {

			@Override
			public void run() {
				et_plate_number.showDropDown();   // 显示下拉框
			}
		}, 200);  //延迟时间，单位毫秒
		spaceNo = getIntent().getStringExtra("spaceNo");
		parkId = getIntent().getStringExtra("name");
		// When the caller passes a space number, the lot whose parkId matches the "name" extra is
		// selected; if several lots match, the last one wins.
		if (spaceNo != null) {
			et_end_no.setText(spaceNo);
			for (int i = 0; i < ParkMainActivity.instance.listParking.size(); i++) { // 遍歷找出位置
				if (parkId  != null && parkId.equals(ParkMainActivity.instance.listParking.get(i).parkId)) {
					position = i;
					spinner_coupons.setSelection(i);
				}
			}
		}
		
		// position is reloaded from preferences here whether or not a match was found above; a
		// stored index past the list end falls back to 0, e.g. stored 5 with 3 lots gives 0.
		position = PreferencesUtils.getIntFromSPMap(this, "park_id_num");
		if (position >= ParkMainActivity.instance.listParking.size()) {
			position = 0;
		}
		spinner_coupons.setSelection(position);  // 显示上一次选择的停车场		
		// 显示上一次搜索得到的终点车位信息
		et_end_no.setText(PreferencesUtils.getValueFromSPMap(this, "end_no"));
		// Puts the cursor after the restored end-space text so typing continues it.
		et_end_no.setSelection(et_end_no.getText().toString().length());
    }
    
    private void initSpaner() {// 初始化下拉选项
		// Labels are built in list order, so a spinner index equals a listParking index, which
		// position and initT34 rely on.
		if (ParkMainActivity.instance.listParking != null) {
			String[] mItems = new String[ParkMainActivity.instance.listParking.size()];
			for (int j = 0; j < mItems.length; j++) {
				mItems[j] = ParkMainActivity.instance.listParking.get(j).parkName;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spiner_text_item, mItems);
			spinner_coupons.setAdapter(adapter);
			// At this point position still holds its initial 0, because initUI restores the saved
			// index only after this call.
			spinner_coupons.setSelection(position);
		}
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_car_see).setOnClickListener(this); // 查看车辆
        findViewById(R.id.btn_go_park).setOnClickListener(this); // 前往停车场
        // 点击下拉框事件处理
        spinner_coupons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The parameter shadows the field, so the field is written through
            // FindParkActivity.this; the T3 controls are refreshed for the new lot.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	FindParkActivity.this.position = position;
            	initT34();  // 初始化T3T4圖標
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // 点击车牌号,清空车位号
        et_plate_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the plate field switches to plate mode, clears the space number and
                // pre-fills Content.car_number.
                if (hasFocus) { // 得到焦点
                	isFirst = true;
                    et_end_no.setText("");  
                    et_plate_number.setText(Content.car_number);
                    et_plate_number.showDropDown();
                    MyLog.i("get focus");
                }else {
                	MyLog.i("disget focus");
				}
            }
        });
        // 点击车位编号,清空车牌号
        et_end_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the space field switches to space mode, clears the plate and restores
                // the last saved end space.
                if (hasFocus) { // 得到焦点
                	isFirst = false;
                    et_plate_number.setText("");
                    et_end_no.setText(PreferencesUtils.getValueFromSPMap(FindParkActivity.this, "end_no"));
                }

            }
        });

    }

	/**
	 * Shows ll_t3 and the car-view button only when the selected lot's parkId is "146"; for other
	 * lots ll_t3 is GONE and the button INVISIBLE, so the button keeps its layout space. position
	 * must be a valid list index here.
	 */
	private void initT34() {// 根据下拉框设置车牌号提示
		MyLog.i("parkId = " + ParkMainActivity.instance.listParking.get(position).parkId);
		if ("146".equals(ParkMainActivity.instance.listParking.get(position).parkId)) { // 146  T3
			ll_t3.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_car_see).setVisibility(View.VISIBLE);
			spinner_coupons.setDrawingCacheEnabled(true);
		}else {
			ll_t3.setVisibility(View.GONE);
			findViewById(R.id.btn_car_see).setVisibility(View.INVISIBLE);
		}
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.btn_scan: // 扫描二维码进行寻车
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_go_park:  // 前往某个停车场
            	// In plate mode the plate goes to the T3 route request; otherwise a route is
            	// requested by space number.
            	if (isFirst) {
            		send_get_T3(et_plate_number.getText().toString());
				} else {
		                // The end number is passed as both start and end, so the two empty checks
		                // in send_serch_park2 amount to one.
		                send_serch_park2(et_end_no.getText().toString(), et_end_no.getText().toString(),
		                ParkMainActivity.instance.listParking.get(position).parkId);
				}
                break;
            case R.id.btn_car_see: // 车辆位置查询
            		send_show_car(et_plate_number.getText().toString());
                break;
            case R.id.btn_serch:  //  查找车辆
            	if (isFirst) {
            		// In plate mode this button only records the plate and saves the lot index;
            		// the reply is not acted on.
            		send_plate(et_plate_number.getText().toString());
				} else {
		                send_serch_park2(et_end_no.getText().toString(), et_end_no.getText().toString(),
		                ParkMainActivity.instance.listParking.get(position).parkId);
				}
                break;
            default:
                break;
        }
    }

    /**
     * 保存所选停车场并把车牌号提交到服务器记录
     * @param license_No  车牌号
     */
    private void send_plate(String license_No) {
    	// The lot index is saved before the request, so it is kept even if the post fails; the
    	// reply is only logged and failures show nothing.
    	PreferencesUtils.putIntToSPMap(this, "park_id_num", position);
		RequestParams params = new RequestParams();
		params.put("entity.name", license_No);
		MyhttpClient.post(this, "/h5/recordplateno/save.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					String response = new String(responseBody, "UTF-8");
					 MyLog.i("车牌号位置查找返回", response);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		});
	}
    // 扫描二维码  处理扫描结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so any result carrying Content.SCAN_RESULT_CODE
        // is handled here.
        switch (resultCode) {
            case Content.SCAN_RESULT_CODE:
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                // 格式: lotId=xxx&spaceNo=xxx
                try {
                // For "lotId=7&spaceNo=B12" the dialog gets start space "B12" and park id "7";
                // text with no "&" throws on arr1[1] and ends up in the catch, which shows a
                // toast.
                String[] arr1 = result.split("&");
                    dialog.et_star_no.setText(arr1[1].replace("spaceNo=", ""));
                    dialog.et_parkId.setText(arr1[0].replace("lotId=", ""));
				} catch (Exception e) {
					ToastUtil.show(this, "二维码格式错误");
				}
                break;
            default:
                break;
        }
    }

    
    private void send_show_car(final String license_no) {
    	// Plates shorter than 4 characters are rejected with a toast and no request; 4 or more
    	// characters are sent.
    	if (license_no.length() < 4) {
    		ToastUtil.show(this, "必须是6位车牌号");
		} else {
			showDialog();
			RequestParams params = new RequestParams();
			params.put("plateNo", license_no);
			String str = "";
				// The plate is appended to the stored history unless already present; contains is
				// a substring test, so a stored "AB123" keeps "B12" from being added.
				str = PreferencesUtils.getValueFromSPMap(this, "car_no_list");
			if (str == null || str.equals("")) {
				PreferencesUtils.putValueToSPMap(this, "car_no_list", license_no);
			} else {
				if(!str.contains(license_no))  // 判断是否已经存在
					PreferencesUtils.putValueToSPMap(this, "car_no_list", str+","+license_no);
			}
			MyhttpClient.post(this, "/api/getParkingInfo.shtml", params, new AsyncHttpResponseHandler() {
			 	@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					ToastUtil.show(FindParkActivity.this, getResources().getString(R.string.network_error));
					dismissDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					dismissDialog();
					try {
						String response = new String(responseBody, "UTF-8");
						MyLog.i("车牌号位置查找返回", response);
						BaseListModel<CarShow> result = new Gson().fromJson(response,
								new TypeToken<BaseListModel<CarShow>>() {
								}.getType());
						// resCode 0 means success; an empty data list only shows a toast,
						// otherwise only the first record is used.
						switch (result.getresCode()) {
						case 0:
							if (result.getData().size() == 0) {
								Toast.makeText(FindParkActivity.this, "未找到相关车辆信息", Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(FindParkActivity.this, SeeCarActivity.class);
								intent.putExtra("url", result.getData().get(0).carImage);
								intent.putExtra("parkName", result.getData().get(0).parkName);
								intent.putExtra("spaceNo", result.getData().get(0).spaceNo);
								startActivity(intent);
								// Records the plate and saves the lot index only after a car was
								// found.
								send_plate(et_plate_number.getText().toString());
							}
							
							break;
						default:
							// Any nonzero resCode shows the server's failure message.
							ToastUtil.show(FindParkActivity.this, result.getfailMsg());
							break;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JsonSyntaxException e){
						MyLog.i("json解析错误", e.toString());
					}
				}
			});
		}
	}

    // 只有第三航站楼使用
	private void send_get_T3(final String license_no) {
		// Same length rule as send_show_car: under 4 characters shows a toast and sends nothing.
		if (license_no.length() < 4) {
    		ToastUtil.show(this, "必须是6位车牌号");
		} else {
			showDialog();
			RequestParams params = new RequestParams();
			params.put("entityQuery.plateNo", license_no);
			MyhttpClient.post(this, "/api/getCarRouteInfo3.shtml", params, new AsyncHttpResponseHandler() {
			 	@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					ToastUtil.show(FindParkActivity.this, getResources().getString(R.string.network_error));
					dismissDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					dismissDialog();
					try {
						String response = new String(responseBody, "UTF-8");
						MyLog.i("车牌号位置查找返回", response);
						// The reply holds a single CarRoute object, and its carRoute value is
						// passed on as the route image URL.
						BaseModel<CarRoute> result = new Gson().fromJson(response,
								new TypeToken<BaseModel<CarRoute>>() {
								}.getType());
						switch (result.getresCode()) {
						case 0:
								Intent intent = new Intent(FindParkActivity.this, Find2ParkActivity.class);
								intent.putExtra("imagUrl", result.getData().carRoute);
								intent.putExtra("plate_no", et_plate_number.getText().toString());
								startActivity(intent);
								// The plate is recorded only after a successful route lookup.
								send_plate(et_plate_number.getText().toString());
							break;
						default:
							ToastUtil.show(FindParkActivity.this, result.getfailMsg());
							break;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JsonSyntaxException e){
						MyLog.i("json解析错误", e.toString());
					}
				}
			});
		}
	}
    /**
     * 获取已记录的车牌号,用于下拉列表
     */
    private void send_get_plate() {
		// Replaces the plate suggestions with the names returned by the server; an empty list
		// leaves the current adapter as it is.
		RequestParams params = new RequestParams();
		showDialog();
		MyhttpClient.post(this, "/h5/recordplateno/listjson.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtil.show(FindParkActivity.this, getResources().getString(R.string.network_error));
				dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				dismissDialog();
				try {
					String response = new String(responseBody, "UTF-8");
					MyLog.i("车牌号返回", response);
					BaseListModel2<Plate> result = new Gson().fromJson(response,
							new TypeToken<BaseListModel2<Plate>>() {
							}.getType());
					if (result.rows.size() > 0) {
						String[] arr = new String[result.rows.size()];
						for (int i = 0; i < arr.length; i++) {
							arr[i] = result.rows.get(i).name;
						}
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(FindParkActivity.this,
								R.layout.auto_edit_style, arr);
						et_plate_number.setAdapter(arrayAdapter);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e){
					MyLog.i("json解析错误", e.toString());
				} catch (Exception e) {
				}
			}
		});
	}
    /**
     * Both numbers are upper-cased before sending, so "b12" and "B12" produce the same request; an
     * empty value shows a toast and no request is made.
     */
    private void send_serch_park2(String starno, String endno, String parkId) {
        if (starno.equals("")) {
            ToastUtil.show(this, "起始车位编号不能为空");
        } else if (endno.equals("")) {
            ToastUtil.show(this, "终点车位编号不能为空");
        } else {
            RequestParams params = new RequestParams();
            params.put("endNo", endno.toUpperCase());
            params.put("beginNo", starno.toUpperCase());
            params.put("parkId", parkId);
            showDialog();
            MyhttpClient.post(this, "/api/getCarRouteInfo2.shtml", params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    ToastUtil.show(FindParkActivity.this, getResources().getString(R.string.network_error));
                    dismissDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    dismissDialog();
                    try {
                        String response = new String(responseBody, "UTF-8");                        MyLog.i("车牌号位置查找返回", response);
                        BaseModel<CarRoute> result = new Gson().fromJson(response, new TypeToken<BaseModel<CarRoute>>() {}.getType());
                        // Success is judged here by isSuccess() rather than by checking resCode
                        // directly as the other handlers do.
                        if (result.isSuccess()) {
                        	String url = "";
                        	url = result.getData().carRoute;
                            Intent intent = new Intent(FindParkActivity.this, Find2ParkActivity.class);
                            intent.putExtra("imagUrl", url);
                            intent.putExtra("end_no", et_end_no.getText().toString());
                            // The park id is read from position when the reply arrives, so a
                            // spinner change during the request changes the id passed on.
                            intent.putExtra("park_id", ParkMainActivity.instance.listParking.get(position).parkId);
                            startActivity(intent);
                        } else {
                            ToastUtil.show(FindParkActivity.this, result.getfailMsg());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e){
						MyLog.i("json解析错误", e.toString());
					}

                }
            });
        }
    }
}
