/*
 * Shows an airport indoor map screen on top of MapActivity. The user picks a floor from one of two
 * building groups, searches for POIs, scans a boarding pass to route to a gate, and exchanges
 * location sharing with friends through HTTP posts. Floors come from
 * NavigationService.instance.listFloor and are filtered by building ID 4710 into listFloor.
 * FloodAdpater renders that list and flood_num indexes into it, and picking a floor posts a
 * UserLoc at (0,0) to MapActivity.mHandler. onCreate must run initData before initUI, because
 * initUI's first send_msg reads listFloor, and initData2 builds every dialog that the click
 * handlers later show. Orientation sensor readings rotate the user arrow while a destination is
 * set.
 */
package cn.com.ixdato.travel_second_phase.navigation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel_second_phase.base.MapActivity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.model.FriendShare;
import cn.com.ixdato.travel_second_phase.ui.PopWinShare;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.NavigationService;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.UserLoc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class AirPortActivity extends MapActivity implements View.OnClickListener,
		SensorEventListener {
	/**
	 * Adapter of the floor list; it reads listFloor directly, so notifyDataSetChanged must follow
	 * every change to that list.
	 */
	FloodAdpater adapter;
	/**
	 * True while the building-4710 floors are listed, false for the other floors; initBtnUI
	 * highlights btnT4 or btnT3 from it.
	 */
	private boolean flag;
	private Button btnT3, btnT4;
	/**
	 * mPOIs collects gate matches from every floor in serch_dengji; temPOIs holds one floor's
	 * search result at a time.
	 */
	ArrayList<POI> mPOIs;
	ArrayList<POI> temPOIs;
	private TextView tv_flood;
	/**
	 * Floors of the currently chosen building group, in service order; flood_num is an index into
	 * this list.
	 */
	private ArrayList<Floor> listFloor;
	public Button btn_moni, btn_change, iv_gps, iv_zoomin, iv_zoomout;
	public ListView spinner_coupons;
	public int curent_id;
	/**
	 * One third of the screen width, used as the share popup width.
	 */
	private int pop_width;
	/**
	 * Set at the end of onCreate to the latest created instance; nothing in this class clears it.
	 */
	public static AirPortActivity instatnce = null;
	/**
	 * Index of the selected floor in listFloor; reset to 0 whenever the list is rebuilt, except in
	 * changeFloodNum, which searches for the map's floor.
	 */
	int flood_num = 0;
	/**
	 * 1 for floors outside building 4710, 2 for floors of building 4710.
	 */
	int type;
	private ListView lv;
	private EditText et;
	PopWinShare popWinShare;
	AlertDialog boardGateDialog, closeDialog, etAlertDialog, mAlertDialog,
			refuseDialog, shareDialog;
	/**
	 * Phone number shown in share() and sent with share replies; this class never assigns it.
	 */
	String tel;
	/**
	 * Choices of the position-sharing dialog; index 0, 1 and 2 map to PUBLICSHARE, FRIENDSHARE and
	 * NOSHARE in send_save_share.
	 */
	private String[] arr = new String[] { "共享给所有人", "仅共享给好友", "不共享" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData fills listFloor, findViewById binds views, initUI may
		// immediately call send_msg, and initData2 builds the dialogs used by onClick.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_port);
		initData();
		findViewById();
		initUI();
		setListener();
		initData2();
		instatnce = this;
	}

	@Override
	protected void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080 px wide display gives a 360 px popup.
		pop_width = dm.widthPixels / 3;
		listFloor = new ArrayList<Floor>();
		// Without a running service listFloor stays empty, and initUI then finishes the activity.
		if (NavigationService.instance != null)
			for (int i = 0; i < NavigationService.instance.listFloor.size(); i++) {
				// The first list holds only building-4710 floors, the same filter that onclickT4
				// applies.
				if (NavigationService.instance.listFloor.get(i).getBuildingID() == 4710)
					listFloor.add(NavigationService.instance.listFloor.get(i));
			}
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		btn_moni = (Button) findViewById(R.id.btn_moni);
		btn_change = (Button) findViewById(R.id.btn_change);
		iv_gps = (Button) findViewById(R.id.iv_gps);
		iv_zoomin = (Button) findViewById(R.id.iv_zoomin);
		iv_zoomout = (Button) findViewById(R.id.iv_zoomout);
		iv_jiantou = (ImageView) findViewById(R.id.iv_jiantou);
		tv_jiantou = (TextView) findViewById(R.id.tv_jiantou);
		ll_jiantou = (View) findViewById(R.id.ll_jiantou);
		spinner_coupons = (ListView) findViewById(R.id.spinner_coupons);
		compass = (ImageView) findViewById(R.id.iv_compass);
		btnT3 = (Button) findViewById(R.id.btn_t3);
		btnT4 = (Button) findViewById(R.id.btn_t4);
		tv_flood = (TextView) findViewById(R.id.tv_flood);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("机场导航");
		// Both buttons are hidden, so their onClick cases run only if something makes them visible
		// again.
		btn_moni.setVisibility(View.GONE);
		btn_change.setVisibility(View.GONE);

		adapter = new FloodAdpater(this);
		spinner_coupons.setAdapter(adapter);
		spinner_coupons
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a row selects that floor, mirrors its name into tv_flood,
						// redraws the list and moves the map to it through send_msg.
						flood_num = position;
						tv_flood.setText(listFloor.get(flood_num).getFloorType());
						adapter.notifyDataSetChanged();
						send_msg();
					}
				});

		// Without the service there are no floors, so the screen closes. When the service has no
		// user location yet, the first floor of listFloor is shown; when it has one, nothing is
		// reset here.
		if (NavigationService.instance == null) {
			finish();
		} else {
			if (NavigationService.instance.myUserLoc != null) {// 已经实例化

			} else {
				flood_num = 0;
				adapter.notifyDataSetChanged();
				send_msg();
			}

		}

	}

	/**
	 * Exactly one of the two group buttons gets the yellow background; the other gets a
	 * transparent one.
	 */
	private void initBtnUI() {
		if (flag) {
			btnT3.setBackgroundResource(R.color.transparent);
			btnT4.setBackgroundResource(R.drawable.btn_yellow_bg);
		} else {
			btnT4.setBackgroundResource(R.color.transparent);
			btnT3.setBackgroundResource(R.drawable.btn_yellow_bg);
		}
	}

	/**
	 * Rebuilds listFloor from every floor not in building 4710 and shows the list instead of the
	 * single floor label. It does not call send_msg, so the map stays on its previous floor until
	 * a row is tapped.
	 */
	private void onclickT3() {
		type = 1;
		flood_num = 0;
		listFloor.clear();

		// Requires NavigationService.instance to be non-null; initUI has already closed the screen
		// otherwise.
		for (int i = 0; i < NavigationService.instance.listFloor.size(); i++) {
			if (NavigationService.instance.listFloor.get(i).getBuildingID() != 4710)
				listFloor.add(NavigationService.instance.listFloor.get(i));
		}

		flag = false;
		adapter.notifyDataSetChanged();
		initBtnUI();

		tv_flood.setVisibility(View.GONE);
		spinner_coupons.setVisibility(View.VISIBLE);
		MapActivity.instance.na_statuc = false;
	}

	/**
	 * Inverse of onclickT3: keeps only floors of building 4710 and sets flag to true.
	 */
	private void onclickT4() {
		type = 2;
		flood_num = 0;
		listFloor.clear();

		for (int i = 0; i < NavigationService.instance.listFloor.size(); i++) {
			if (NavigationService.instance.listFloor.get(i).getBuildingID() == 4710)
				listFloor.add(NavigationService.instance.listFloor.get(i));
		}

		flag = true;
		adapter.notifyDataSetChanged();
		initBtnUI();

		tv_flood.setVisibility(View.GONE);
		spinner_coupons.setVisibility(View.VISIBLE);
		MapActivity.instance.na_statuc = false;
	}

	/**
	 * Syncs the picker to mFloor, the map's current floor. The building decides the group,
	 * listFloor is rebuilt and the index is found by floor ID. For example, if mFloor's ID is the
	 * third entry, flood_num becomes 2.
	 */
	public void changeFloodNum() {
		listFloor.clear();

		if (mFloor.getBuildingID() == 4710)
			type = 2;
		else
			type = 1;

		if (type == 1) {
			flag = false;
			for (int i = 0; i < NavigationService.instance.listFloor.size(); i++) {
				if (NavigationService.instance.listFloor.get(i).getBuildingID() != 4710)
					listFloor.add(NavigationService.instance.listFloor.get(i));
			}

		} else {
			flag = true;

			for (int i = 0; i < NavigationService.instance.listFloor.size(); i++) {
				if (NavigationService.instance.listFloor.get(i).getBuildingID() == 4710)
					listFloor.add(NavigationService.instance.listFloor.get(i));
			}

		}

		int i;
		for (i = 0; i < listFloor.size(); i++) {
			if (mFloor.getFloorID() == listFloor.get(i).getFloorID()) {
				break;
			}
		}

		// No match leaves i equal to the list size; falling back to 0 keeps the index in range.
		if (i == listFloor.size()) {
			i = 0;
		}

		flood_num = i;
		adapter.notifyDataSetChanged();
		// Requires a non-empty listFloor, since index 0 is read even after the fallback.
		tv_flood.setText(listFloor.get(flood_num).getFloorType());

		// Shows the single floor label and hides the list, the opposite of onclickT3 and
		// onclickT4.
		tv_flood.setVisibility(View.VISIBLE);
		spinner_coupons.setVisibility(View.GONE);

		initBtnUI();
	}

	/**
	 * Clears the destination, hides the direction arrow and stops navigation. It then places the
	 * user at (0,0) on the selected floor and posts that location with what = 111 to
	 * MapActivity.mHandler when a MapActivity exists. Any exception, including an out-of-range
	 * flood_num, is ignored.
	 */
	private void send_msg() {
		try {
			destination = null;
			ll_jiantou.setVisibility(View.GONE);
			na_statuc = false;
			Message msg = Message.obtain();
			// Created once and reused, so later calls only change its floor and coordinates.
			if (myUserLoc == null)
				myUserLoc = new UserLoc();

			myUserLoc.setFloorId(listFloor.get(flood_num).getFloorID());
			myUserLoc.setX(0);
			myUserLoc.setY(0);

			if (MapActivity.instance != null) {
				Message locMes = Message.obtain();
				locMes.obj = myUserLoc;
				locMes.what = 111;
				MapActivity.mHandler.sendMessage(locMes);
			}
			msg.sendToTarget();

		} catch (Exception e) {

		}
	}

	@Override
	protected void setListener() {
		btn_moni.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		findViewById(R.id.btn_boarding_gate).setOnClickListener(this);
		findViewById(R.id.btn_my_navigation).setOnClickListener(this);
		findViewById(R.id.btn_airport).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		iv_gps.setOnClickListener(this);
		iv_zoomin.setOnClickListener(this);
		iv_zoomout.setOnClickListener(this);
		btnT3.setOnClickListener(this);
		btnT4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_t4:
			onclickT4();
			break;
		case R.id.btn_t3:
			onclickT3();
			break;
		case R.id.btn_moni:// 模拟
			test();
			break;
		case R.id.btn_change:
			NavigationService.instance.changFlood();
			break;
		// Recenters the map and, if the service runs, asks it to refresh navigation.
		case R.id.iv_gps:// 定位
			setCenter();
			if (NavigationService.instance != null) {
				NavigationService.instance.getNa();
			}
			break;
		case R.id.iv_zoomin:// 放大地图
			zoomin();
			break;
		case R.id.iv_zoomout:// 缩小地图
			zoomout();
			break;
		case R.id.iv_close:// 关闭导航
			closeDialog.show();
			break;
		case R.id.btn_boarding_gate:
			boardGateDialog.show();
			break;
		// The chosen POI comes back in onActivityResult under RESULT_OK.
		case R.id.btn_airport:// 搜索
			Intent intent = new Intent(this, SerchPOIActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_my_navigation:
			// Sharing with a friend needs a logged-in user; otherwise the login screen opens.
			if (helper.isLogin()) {
				etAlertDialog.show();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.top_left_btn:
			// Sets the inherited mj to -1 before leaving.
			mj = -1;
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent; initShare has an empty
		// body, so nothing else changes.
		setIntent(intent);
		initShare();
	}

	@SuppressLint("NewApi")
	private void showPop(View v) {
		// The popup is built once and reused; losing focus dismisses it.
		if (this.popWinShare == null) {
			OnClickLintener paramOnClickListener = new OnClickLintener();
			this.popWinShare = new PopWinShare(this, paramOnClickListener, -2,
					-2);
			this.popWinShare.getContentView().setOnFocusChangeListener(
					new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								popWinShare.dismiss();
							}
						}
					});
		}
		// Each show resets the width to pop_width and drops the popup 3 px below the anchor.
		this.popWinShare.setWidth(this.pop_width);
		this.popWinShare.setFocusable(true);
		this.popWinShare.showAsDropDown(v, 0, 3);
		this.popWinShare.update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode: RESULT_OK carries a search hit, and
		// Content.SCAN_RESULT_CODE carries scanner text. Missing coordinates default to 0.
		switch (resultCode) {
		case RESULT_OK://搜索回调
			float x = data.getFloatExtra("x", 0);
			float y = data.getFloatExtra("y", 0);
			int floorId = data.getIntExtra("floorId", 0);
			navigation_serch(floorId, x, y);
			break;
		case Content.SCAN_RESULT_CODE://扫描登机牌回调
			String str = data.getExtras().getString("result");// 扫描页面关闭后返回的数据
			try {
				// Keeps the four characters that end four before the end: for "ABCDEFGH12345678",
				// substring(8, 12) gives "1234", parsed as gate 1234. A text shorter than 8
				// characters or with non-digits lands in the catch and shows an error toast.
				str = str.substring(str.length() - 8, str.length() - 4);
				MyLog.i("result = " + str);
				int num = Integer.parseInt(str);
				serch_dengji(num);
			} catch (Exception e) {
				ToastUtil.show(AirPortActivity.this,
						getResources().getString(R.string.tow_code_error));
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearDate();
	}

	/**
	 * Path length from the user's floor and real position to the target, summing the straight
	 * distances between consecutive path points. For example, points (0,0), (3,4), (3,10) give 5 +
	 * 6 = 11. A null or empty path returns 10000, and a single point returns 0.
	 */
	public double getLong(int flood, float x, float y) {
		double l = 0;
		ArrayList<PointScale> mlist = Constants.gGisService.getNavigatePath(
				myUserLoc.getFloorId(), realX, realY, flood, x, y);
		if (mlist == null) {
			l = 10000;
		} else if (mlist.size() == 0) {
			l = 10000;
		} else {
			for (int i = 1; i < mlist.size(); i++) {
				float a = mlist.get(i).scaleX - mlist.get(i - 1).scaleX;
				float b = mlist.get(i).scaleY - mlist.get(i - 1).scaleY;
				l += Math.sqrt(a * a + b * b);
			}
		}
		return l;
	}

	/**
	 * Searches every service floor for the key "<num>号登机口" (num 12 gives "12号登机口") and routes to
	 * the first match across all floors.
	 */
	private void serch_dengji(int num) {
		mPOIs = new ArrayList<POI>();
		String key = new StringBuilder(String.valueOf(num)).append("号登机口")
				.toString();
		for (int i = 0; i < NavigationService.instance.listFloor.size(); i++) {
			temPOIs = Constants.gGisService.searchPOIByKey(key,
					NavigationService.instance.listFloor.get(i).getFloorID());

			for (int j = 0; j < (temPOIs == null ? 0 : temPOIs.size()); j++) {
				mPOIs.add(temPOIs.get(j));
				MyLog.i("===", temPOIs.get(j).getName());
			}
		}

		// mPOIs is never null here, so only the empty case shows the "gate not found" toast.
		if (mPOIs == null || mPOIs.size() <= 0) {
			ToastUtil.show(AirPortActivity.this, "未找到登机口");
		} else {
			int k = 0;
			float x = mPOIs.get(k).getX();
			float y = mPOIs.get(k).getY();
			int flood = mPOIs.get(0).getFloorID();

			// With no base layer yet the map is set up with the route; otherwise only the route is
			// redrawn.
			if (baseLayer == null)
				set_navigation_serch(flood, x, y);
			else
				navigation_serch(flood, x, y);
		}
	}

	/**
	 * Builds all dialogs once; their button handlers refer to these fields, so the fields must
	 * keep pointing at the same dialogs.
	 */
	protected void initData2() {
		mAlertDialog = new AlertDialog.Builder(this)
				.setTitle("位置共享")
				.setSingleChoiceItems(arr, 0, null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Each checked index from 0 to 2 is sent to send_save_share as its
								// share state.
								for (int i = 0; i < arr.length; i++) {
									if (lv.getCheckedItemPositions().get(i)) {
										send_save_share(i);
									}
								}
								mAlertDialog.dismiss();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.dismiss();
					}
				}).create();
		// lv is taken from the created dialog so the positive button can read the selection.
		lv = mAlertDialog.getListView();

		et = new EditText(this);
		etAlertDialog = new AlertDialog.Builder(this)
				.setTitle("请输入好友手机号")
				.setView(et)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The text is sent as the friend's phone number; either button
								// clears the field so the next open starts empty.
								send_save_friend(et.getText().toString());
								etAlertDialog.dismiss();
								et.setText("");
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						etAlertDialog.dismiss();
						et.setText("");
					}
				}).create();

		// The message is replaced by refuse() before each show.
		refuseDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("简单消息框")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								refuseDialog.dismiss();
							}
						}).create();

		// Answers a navigation request from tel: agreeing sends FRIENDSHARE with "true" and the
		// user's position, refusing sends "false" without a position.
		shareDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setPositiveButton("同意",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								send_save_share(1, tel, String.valueOf(true));
								shareDialog.dismiss();
							}
						})
				.setNegativeButton("拒绝",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								shareDialog.dismiss();
								send_save_share(1, tel, String.valueOf(false));
							}
						}).create();

		initShare();
		// The scanner opens with requestCode 0; its text is read by resultCode in
		// onActivityResult.
		boardGateDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("请扫描登机牌")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(AirPortActivity.this,
								CaptureActivity.class);
						startActivityForResult(intent, 0);
						boardGateDialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boardGateDialog.dismiss();
					}
				}).create();

		closeDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否退出导航")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeNA();
						closeDialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeDialog.dismiss();
					}
				}).create();
	}

	private void initShare() {
	}

	/**
	 * Maps the dialog choice to a share state; an index outside 0 to 2 sends an empty state. The
	 * progress dialog shown before posting is dismissed in both callbacks.
	 */
	private void send_save_share(int type) {
		String str = "";
		switch (type) {
		case 0:
			str = "PUBLICSHARE";
			break;
		case 1:
			str = "FRIENDSHARE";
			break;
		case 2:
			str = "NOSHARE";
			break;
		default:
			break;
		}
		RequestParams params = new RequestParams();
		params.put("appId", helper.getUuid());
		params.put("state", str);
		showDialog();
		MyhttpClient.post(this, "/api/saveShare.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(
								AirPortActivity.this,
								getResources().getString(
										R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							// The body is decoded as UTF-8 and parsed into BaseListModel, and its
							// message is toasted on both success and failure. A parse error is
							// only logged; the progress dialog is already gone.
							String response = new String(responseBody, "UTF-8");
							MyLog.i("分享设置返回", response);
							BaseListModel<Object> result = new Gson().fromJson(response,
									new TypeToken<BaseListModel<Object>>() {
									}.getType());
							if (result.isSuccess()) {
								ToastUtil.show(AirPortActivity.this,
										result.getfailMsg());
							} else {
								ToastUtil.show(AirPortActivity.this,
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
	 * Posts the phone number as entityQuery.name. A successful reply carries the friend's
	 * FriendShare position, which is routed to with the same base-layer choice as serch_dengji.
	 */
	private void send_save_friend(String tel) {
		RequestParams params = new RequestParams();
		params.put("entityQuery.name", tel);
		showDialog();
		MyhttpClient.post(this, "/api/shareFriend.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(
								AirPortActivity.this,
								getResources().getString(
										R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("朋友分享消息推送返回", response);
							BaseModel<FriendShare> result = new Gson().fromJson(
									response,
									new TypeToken<BaseModel<FriendShare>>() {
									}.getType());
							if (result.isSuccess()) {
								float x = result.getData().lngx;
								float y = result.getData().laty;
								int flood = result.getData().floorId;
								if (baseLayer == null)
									set_navigation_serch(flood, x, y);
								else
									navigation_serch(flood, x, y);
							} else {
								ToastUtil.show(AirPortActivity.this,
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
	 * Fills the prompt with the requester's number before showing it.
	 */
	private void share() {
		shareDialog.setMessage("是否同意" + tel + "的导航请求");
		shareDialog.show();
	}

	/**
	 * Picks the agreed or refused message from isAsess and shows the notice.
	 */
	private void refuse(String tel, boolean isAsess) {
		if (isAsess) {
			refuseDialog.setMessage("同意了您的导航请求");
		} else {
			refuseDialog.setMessage("拒绝了您的导航请求");
		}

		refuseDialog.show();
	}

	/**
	 * Replies to a share request. The position fields (userX, userY and mFloor's ID) are added
	 * only when flag is "true"; callers pass String.valueOf(boolean), so flag is never null. This
	 * overload shows no progress dialog.
	 */
	private void send_save_share(int type, String tel, String flag) {
		String str = "";
		switch (type) {
		case 0:
			str = "PUBLICSHARE";
			break;
		case 1:
			str = "FRIENDSHARE";
			break;
		case 2:
			str = "NOSHARE";
			break;
		default:
			break;
		}
		RequestParams params = new RequestParams();
		params.put("state", str);
		params.put("tel ", tel);
		params.put("flag ", flag);
		if (flag.equals("true")) {
			params.put("entity.lngx", String.valueOf(userX));
			params.put("entity.laty", String.valueOf(userY));
			params.put("entity.floorId", String.valueOf(mFloor.getFloorID()));
		}
		MyhttpClient.post(this, "/api/saveShare.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(
								AirPortActivity.this,
								getResources().getString(
										R.string.network_error));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("分享设置返回", response);
							BaseListModel<Object> result = new Gson().fromJson(response,
									new TypeToken<BaseListModel<Object>>() {
									}.getType());
							if (result.isSuccess()) {
								ToastUtil.show(AirPortActivity.this,
										result.getfailMsg());
							} else {
								ToastUtil.show(AirPortActivity.this,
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
	 * Handles the share popup rows: the share row opens the sharing-level dialog, the copy row
	 * opens the phone-number dialog, and any click dismisses the popup.
	 */
	class OnClickLintener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_share:
				mAlertDialog.show();
				break;
			case R.id.layout_copy:
				etAlertDialog.show();
				break;
			default:
				break;
			}
			popWinShare.dismiss();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		switch (sensorType) {
		// values[0] is the azimuth in degrees. The arrow turns to buildDegree plus the azimuth,
		// for example 30 + 90 = 120, and only while both the arrow and a destination exist;
		// send_msg clears the destination, which stops the rotation.
		case Sensor.TYPE_ORIENTATION:
			StringBuilder sb = new StringBuilder();
			sb.append("绕Z轴转过的角度：");
			sb.append(event.values[0]);
			sb.append("n绕X轴转过的角度：");
			sb.append(event.values[1]);
			sb.append("n绕Y轴转过的角度：");
			sb.append(event.values[2]);
			float degree = event.values[0];
			
			if (userArrow != null && destination != null)
				userArrow.setRotate(buildDegree + degree);

			break;
			default:
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 为系统的方向传感器注册监听器
		SM = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		SM.registerListener(this,
				SM.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		// 取消注册
		SM.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// 取消注册

		SM.unregisterListener(this);
		super.onStop();
	}

	/**
	 * Renders listFloor live from the outer activity. Every item id is 0, and getView inflates a
	 * fresh row on each call showing the floor type.
	 */
	public class FloodAdpater extends BaseAdapter {
		private LayoutInflater mInflater;

		public FloodAdpater(Context mContext) {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of an exception.
			return listFloor == null ? 0 : listFloor.size();
		}

		@Override
		public Object getItem(int position) {
			return listFloor.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.custom_spiner_text_item, null);
			TextView tv = (TextView) convertView;
			tv.setText("" + listFloor.get(position).getFloorType());
			return convertView;
		}
	}
}
