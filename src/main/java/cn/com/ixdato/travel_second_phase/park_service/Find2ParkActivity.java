/*
 * Shows a route image to a parking space in a zoomable TouchView, taken either from an image URL
 * passed in the launching intent or from a route the server returns. onCreate reads the intent
 * extras, binds the views, then either loads the image at once or runs a begin-to-end search with
 * the end space as both endpoints. The search button uses the plate-number endpoint when a plate
 * was passed and the begin/end/park endpoint otherwise; both responses feed the same image loader
 * and failure listener. A scanned QR code fills the start field and is also posted to a recording
 * endpoint. Back, by key or title button, reopens FindParkActivity when its static instance is
 * gone or finishing.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.model.CarRoute;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import com.calveno.readilyphoto.utils.TouchView;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 显示停车位置
 *
 */
public class Find2ParkActivity extends Base2Activity implements View.OnClickListener {

	/*
	 * 车位号
	 */
	private EditText et_star_no;//起点车位
	private TouchView my_car;//车位图片
	private String imagUrl;//车位图片地址
	private String end_no;//终点车位
	private String park_id;//停车场id
	/**
	 * Shared by every image load in this screen; only a failed load has an effect, a toast.
	 */
	private ImageLoadingListener listen;
	/**
	 * Plate number from the intent; whether it is null decides which search endpoint the button
	 * uses.
	 */
	private String plate_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find2_park);
		// initData must come first because initUI reads imagUrl, end_no and park_id and passes
		// listen to the loader.
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		imagUrl=getIntent().getStringExtra("imagUrl");
		end_no=getIntent().getStringExtra("end_no");
		park_id=getIntent().getStringExtra("park_id");
		plate_no=getIntent().getStringExtra("plate_no");//车牌号
		listen=new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
										  Bitmap arg2) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
										FailReason arg2) {
				ToastUtil.show(Find2ParkActivity.this, "图片加载失败");
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}};
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void findViewById() {
		my_car=(TouchView) findViewById(R.id.my_car);
		// The start-space field is looked up through the et_end_no id.
		et_star_no=(EditText) findViewById(R.id.et_end_no);
	}

	@Override
	protected void initUI() {
		((TextView)findViewById(R.id.title_value)).setText("停车位置");
		// A passed image URL is shown directly, with no server request.
		if (imagUrl!=null) {
			ImageLoadUtil.load_img_big(imagUrl, my_car,listen);
		}else{
			// With no URL, end_no is sent as both begin and end, so end_no "b12" gives beginNo=B12
			// and endNo=B12.
			send_serch_park2(end_no,end_no,park_id);
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.btn_scan).setOnClickListener(this);
		findViewById(R.id.btn_go_park).setOnClickListener(this);
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				starUP();
				finish();

			}
		});
	}

	/**
	 * 停车位置搜索
	 *
	 * @param carNumber
	 * @param starCode
	 */
	private void send_serch_park(String carNumber,String starCode) {
		// An empty start code only shows a toast, and no request or dialog follows.
		if(starCode.equals("")) {
			ToastUtil.show(this, "起始车位编号不能为空");
		}else {
			RequestParams params=new RequestParams();
			params.put("entityQuery.plateNo", carNumber);
			// The start code is upper-cased, so "a05" is sent as "A05".
			params.put("entityQuery.beginNo", starCode.toUpperCase());
			// The dialog opened here is closed in both onFailure and onSuccess.
			showDialog();
			MyhttpClient.post(this, "/api/getCarRouteInfo3.shtml", params, new AsyncHttpResponseHandler(){

				@Override
				public void onFailure(int arg0, Header[] arg1,
									   byte[] arg2, Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					ToastUtil.show(Find2ParkActivity.this, getResources().getString(R.string.network_error));
					dismissDialog();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					super.onSuccess(arg0, arg1, arg2);
					// Dismissing before parsing closes the dialog even when decoding or parsing
					// throws.
					dismissDialog();
					try {
						String jsonString = new String(arg2,"UTF-8");
						MyLog.i("车牌号位置查找返回", jsonString);
						Gson gson=new Gson();
						// The TypeToken keeps the generic type for Gson, so data is built as a
						// CarRoute rather than a plain map.
						BaseModel<CarRoute> object = gson.fromJson(jsonString, new TypeToken<BaseModel<CarRoute>>() {}.getType());
						if (object.isSuccess()) {
							String carRoute = object.getData().carRoute;
							// The route image replaces whatever the TouchView showed, and a failed
							// load reaches listen's toast.
							ImageLoadUtil.load_img_big(carRoute, my_car,listen);
						}else{
							ToastUtil.show(Find2ParkActivity.this, object.getfailMsg());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (JsonSyntaxException e){
						// Malformed JSON is only logged, so the user sees no message.
						MyLog.i("json解析错误", e.toString());
					}
				}});
		}
	}
	/**
	 * 起点终点搜索
	 *
	 * @param param_starCode
	 * @param param_endCode
	 * @param param_parkid
	 */
	private void send_serch_park2(String param_starCode,String param_endCode,String param_parkid) {
		// Start is checked before end, so when both are empty only the start message appears.
		if(param_starCode.equals(""))  {
			ToastUtil.show(this, "起始车位编号不能为空");
		}else if(param_endCode.equals("")) {
			ToastUtil.show(this, "终点车位编号不能为空");
		}else {
			RequestParams params=new RequestParams();
			params.put("endNo", param_endCode.toUpperCase());
			params.put("beginNo", param_starCode.toUpperCase());
			// Unlike the codes, the park id is sent unchanged, without upper-casing.
			params.put("parkId", param_parkid);
			showDialog();
			// This endpoint takes unprefixed names plus parkId, whereas send_serch_park uses
			// entityQuery.* names and the plate.
			MyhttpClient.post(this, "/api/getCarRouteInfo2.shtml", params, new AsyncHttpResponseHandler(){

				@Override
				public void onFailure(int arg0, Header[] arg1,
									   byte[] arg2, Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					ToastUtil.show(Find2ParkActivity.this, getResources().getString(R.string.network_error));
					dismissDialog();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					super.onSuccess(arg0, arg1, arg2);
					dismissDialog();
					try {
						String jsonString = new String(arg2,"UTF-8");
						MyLog.i("车牌号位置查找返回", jsonString);
						Gson gson=new Gson();
						BaseModel<CarRoute> object = gson.fromJson(jsonString, new TypeToken<BaseModel<CarRoute>>() {}.getType());
						if(object.isSuccess()) {
							String carRoute = object.getData().carRoute;
							ImageLoadUtil.load_img_big(carRoute, my_car,listen);
						}else {
							ToastUtil.show(Find2ParkActivity.this, object.getfailMsg());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (JsonSyntaxException e){
						MyLog.i("json解析错误", e.toString());
					}
				}});
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_scan://扫描
				Intent it=new Intent(Find2ParkActivity.this,CaptureActivity.class);
				// The request code 0 is not checked later; onActivityResult switches on the result
				// code alone.
				startActivityForResult(it, 0);
				break;
			case R.id.btn_go_park:
				String star_no = et_star_no.getText().toString();//起点车位
				// A null plate means the screen was opened without a plate, so the begin/end/park
				// search runs with the typed start.
				if(plate_no==null){
					send_serch_park2(star_no,end_no,park_id);
				}else{
					send_serch_park(plate_no,star_no);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * 接收扫码返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it)
	{
		super.onActivityResult(requestCode, resultCode, it);
		switch (resultCode)
		{
			case Content.SCAN_RESULT_CODE:
				Bundle bundle = it.getExtras();
				String contents = bundle.getString("result");
				// For "a=1&spaceNo=C07", par_data[1] is "spaceNo=C07" and the field gets "C07";
				// with no "&", indexing [1] throws and the catch shows the QR-code error.
				String[] par_data=contents.split("&");
				try{
					et_star_no.setText(par_data[1].replace("spaceNo=", ""));
					// Recording happens only after the field is filled, and the scan itself does
					// not start a search.
					send_code(contents, "停车位二维码");
				}catch(Exception e)
				{
					ToastUtil.show(this, this.getResources().getString(R.string.tow_code_error));
				}
				break;
			default:
				break;
		}
	}

	private void send_code(String code_info,String fag){
		RequestParams params=new RequestParams();
		params.put("entity.name", code_info);
		params.put("entity.description", fag);
		// The request has no dialog, and both callbacks only call super, so its outcome is
		// ignored.
		MyhttpClient.post(this, "/h5/recordcode/save.shtml", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int arg0, Header[] arg1,
								   byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
			}});
	}

	//定义一个返回上层页面的方法
	private void starUP() {
		// A new FindParkActivity starts only when none is alive, which avoids a second copy
		// stacked under this one.
		if (FindParkActivity.instance==null||FindParkActivity.instance.isFinishing()) {
			Intent it1=new Intent(Find2ParkActivity.this, FindParkActivity.class);
			startActivity(it1);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			starUP();
			// Same path as the title-bar back button: restore the previous screen if needed, then
			// close this one.
			finish();
			return true;
		}
		// Only the back key is consumed here. Other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
