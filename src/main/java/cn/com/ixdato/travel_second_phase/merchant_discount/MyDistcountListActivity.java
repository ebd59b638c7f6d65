/*
 * Shows the signed-in member's coupons in a list, loaded from the server and filtered by one of
 * four status tabs, and lets the member claim a new coupon by scanning a code. Tab clicks store a
 * status in the `type` field and call send_discount, whose callback replaces
 * `listMerchantDiscount` and refreshes the inner adapter. The adapter reads that same field
 * directly, so the list, the adapter and both network callbacks share it. A scan result comes back
 * through onActivityResult, is posted as a claim, and a successful claim reloads the list for the
 * current tab.
 */
package cn.com.ixdato.travel_second_phase.merchant_discount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.MerchantDiscount;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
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
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName MyDistcountListActivity
 * @描述 我的优惠列表activity
 */
public class MyDistcountListActivity extends Base2Activity implements View.OnClickListener {

	/**
	 * Holds the most recently created instance until it is destroyed, and is assigned only after
	 * onCreate has finished setting up views, adapter and listeners.
	 */
	public static MyDistcountListActivity instance;
	/** 服务器优惠数据源 */
	private ArrayList<MerchantDiscount> listMerchantDiscount;
	/** 适配器 */
	private MerchantDiscountAdapter adapter;
	/** 优惠列表 */
	private ListView lv_discount;
	/** 屏幕宽 */
	int screenWidth;
	/** 优惠类型 */
	int type = 0;
	/**
	 * The ll_ views are the four clickable tabs; the matching tv_ views are their indicators, and
	 * after any tab click only the selected tab's indicator is visible.
	 */
	private View ll_all, ll_use, ll_used, ll_overtime;
	private View tv_all, tv_use, tv_used, tv_overtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initUI needs the views found by findViewById and starts the first
		// request, and `instance` is set only after setup is complete.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_distcount_list);
		initData();
		findViewById();
		initUI();
		setListener();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps an older instance, destroyed after a newer one was created, from
		// clearing the newer reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void initData() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		lv_discount = (ListView) findViewById(R.id.lv_discount);
		ll_all = findViewById(R.id.ll_all);
		ll_use = findViewById(R.id.ll_use);
		ll_used = findViewById(R.id.ll_used);
		ll_overtime = findViewById(R.id.ll_overtime);
		tv_all = findViewById(R.id.tv_all);
		tv_use = findViewById(R.id.tv_use);
		tv_used = findViewById(R.id.tv_used);
		tv_overtime = findViewById(R.id.tv_overtime);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("我的优惠券");
		// The adapter holds no list of its own; it reads `listMerchantDiscount`, which is null
		// until the first response, so the list starts empty.
		adapter = new MerchantDiscountAdapter(MyDistcountListActivity.this);
		lv_discount.setAdapter(adapter);
		// The first load uses the default `type` of 0, the same value the first tab sets.
		send_discount();
	}

	/**
	 * Hides all four tab indicators; onClick calls this first and then shows only the clicked
	 * tab's indicator.
	 */
	private void cleadUI() {
		tv_all.setVisibility(View.INVISIBLE);
		tv_use.setVisibility(View.INVISIBLE);
		tv_used.setVisibility(View.INVISIBLE);
		tv_overtime.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setListener() {
		ll_all.setOnClickListener(this);
		ll_use.setOnClickListener(this);
		ll_overtime.setOnClickListener(this);
		ll_used.setOnClickListener(this);
		// The scanner is started for a result with request code 0; onActivityResult branches on
		// the result code instead, so the request code is not checked.
		findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDistcountListActivity.this, CaptureActivity.class);
				intent.putExtra("distcount", true);
				startActivityForResult(intent, 0);
			}
		});
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 优惠列表监听
		lv_discount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 如果是过期的就不能进入优惠列表
				if (listMerchantDiscount.get(position).isDate) {
					if(!listMerchantDiscount.get(position).state.equals("YESSTATE")){
						//判断是 直接领取 还是扫码领取 ，传值不一样
						if (listMerchantDiscount.get(position).grantMethod == 0) {
							Intent intent = new Intent(MyDistcountListActivity.this, DistcountDetailActivity.class);
							intent.putExtra("detail", listMerchantDiscount.get(position).description);
							intent.putExtra("get_status", listMerchantDiscount.get(position).grantMethod);
							intent.putExtra("title", listMerchantDiscount.get(position).title);
							intent.putExtra("date", listMerchantDiscount.get(position).createTime);
							intent.putExtra("coupons_id", listMerchantDiscount.get(position).name);
							intent.putExtra("code", listMerchantDiscount.get(position).code);
							intent.putExtra("img", listMerchantDiscount.get(position).getImg());
							startActivity(intent);
						} else {
							// The QR screen also receives the coupon's `code` a second time as
							// "qr_code", plus the coupon `type`, which the detail screen does not
							// get.
							Intent intent = new Intent(MyDistcountListActivity.this, QRcodelActivity.class);
							intent.putExtra("detail", listMerchantDiscount.get(position).description);
							intent.putExtra("get_status", listMerchantDiscount.get(position).grantMethod);
							intent.putExtra("title", listMerchantDiscount.get(position).title);
							intent.putExtra("date", listMerchantDiscount.get(position).createTime);
							intent.putExtra("coupons_id", listMerchantDiscount.get(position).name);
							intent.putExtra("code", listMerchantDiscount.get(position).code);
							intent.putExtra("qr_code", listMerchantDiscount.get(position).code);
							intent.putExtra("type", listMerchantDiscount.get(position).type);
							intent.putExtra("img", listMerchantDiscount.get(position).getImg());
							startActivity(intent);
						}
					}
				}
			}
		});

	}

	/**
	 * @description 商家优惠接口
	 */
	private void send_discount() {
		RequestParams params = new RequestParams();
		// 类型
		params.put("entityQuery.status", String.valueOf(type));
		// The progress dialog is dismissed in both the failure and success callbacks.
		showDialog();
		MyhttpClient.post(MyDistcountListActivity.this, "/merchant/second/usecoupons/getCouponsToMember.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						ToastUtil.show(MyDistcountListActivity.this, getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							String str = new String(responseBody, "UTF-8");
							MyLog.i("商家优惠列表返回返回", str);
							Gson gson = new Gson();
							// This local `type` shadows the int field only inside the callback;
							// the tab status stays unchanged.
							Type type = new TypeToken<BaseListModel<MerchantDiscount>>() {
							}.getType();
							BaseListModel<MerchantDiscount> result = gson.fromJson(str, type);
							// Replacing the field is enough for the adapter, since it reads the
							// field on every call; if the response has no data, getCount returns
							// 0.
							listMerchantDiscount = result.getData();
							adapter.notifyDataSetChanged();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scanner's SCAN_RESULT_CODE is handled; any other result code, including a
		// cancelled scan, is ignored.
		switch (resultCode) {
		case Content.SCAN_RESULT_CODE:
			String name = data.getExtras().getString("result");
			send_get_discount(name);
			break;

		}
	}

	/**
	 * @description 领取扫码得到的优惠券
	 * @param name
	 */
	private void send_get_discount(String name) {
		RequestParams params = new RequestParams();
		// The scanned text is posted as the coupon name, the same field the list passes on as
		// "coupons_id".
		params.put("entity.name", name);
		showDialog();
		MyhttpClient.post(MyDistcountListActivity.this, "/merchant/second/coupons/getCouponsByMember.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						ToastUtil.show(MyDistcountListActivity.this, getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							String str = new String(responseBody, "UTF-8");
							MyLog.i("商家优惠获取返回", str);
							JSONObject o_data = new JSONObject(str);
							// The server's "resMsg" is shown either way; only when "isSuccess" is
							// true is the list reloaded with the current tab's status, so the new
							// coupon appears.
							boolean success = o_data.getBoolean("isSuccess");
							if (success) {
								ToastUtil.show(MyDistcountListActivity.this, o_data.getString("resMsg"));
								send_discount();
							} else {
								ToastUtil.show(MyDistcountListActivity.this, o_data.getString("resMsg"));
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						} catch (JSONException e) {
							// A response without "isSuccess" or "resMsg" ends here with only a
							// stack trace.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only four tab views have this activity as their listener, so each click matches one case
		// and re-shows one indicator.
		cleadUI();
		switch (v.getId()) {
		case R.id.ll_all:
			tv_all.setVisibility(View.VISIBLE);
			// `type` must be set before send_discount, which reads the field when it builds its
			// request.
			type = 0;
			send_discount();
			break;
		case R.id.ll_use:
			tv_use.setVisibility(View.VISIBLE);
			type = 1;
			send_discount();
			break;
		case R.id.ll_used:
			tv_used.setVisibility(View.VISIBLE);
			type = 2;
			send_discount();
			break;
		case R.id.ll_overtime:
			tv_overtime.setVisibility(View.VISIBLE);
			type = 3;
			send_discount();
			break;
		}
	}

	/**
	 * @description 优惠列表适配器类
	 */
	public class MerchantDiscountAdapter extends BaseAdapter {

		/** 解析工具类 */
		private LayoutInflater mInflater;

		public MerchantDiscountAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list, before the first response arrives, counts as empty rather than failing.
			return listMerchantDiscount == null ? 0 : listMerchantDiscount.size();
		}

		@Override
		public Object getItem(int position) {
			// Unlike getCount, this does not check for a null list.
			return listMerchantDiscount.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item click handler uses the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			// Rows are recycled: a new row caches its child views in a Holder stored as the tag,
			// and a reused row takes its Holder back from the tag.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = mInflater.inflate(R.layout.item_merchant_discount_my, null);
				mHolder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_discount_bg);
				mHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				mHolder.tv_palce = (TextView) convertView.findViewById(R.id.tv_place);
				mHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				mHolder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
				mHolder.tv_overdate = (ImageView) convertView.findViewById(R.id.iv_overtime);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			MerchantDiscount mMerchantDiscount = listMerchantDiscount.get(position);
			ImageLoadUtil.load_img_big(mMerchantDiscount.getLogo(), mHolder.iv_logo);
			mHolder.tv_date.setText("有效期至：" + mMerchantDiscount.createTime);
			mHolder.tv_palce.setText(mMerchantDiscount.merchantName);
			mHolder.tv_tip.setText(mMerchantDiscount.title);
			// Types 0, 1 and 2 each pick a colored background; any other type sets none here.
			switch (mMerchantDiscount.type) {
			case 0:
				mHolder.iv_bg.setBackgroundResource(R.drawable.discount_blun);
				break;
			case 1:
				mHolder.iv_bg.setBackgroundResource(R.drawable.discount_green);
				break;
			case 2:
				mHolder.iv_bg.setBackgroundResource(R.drawable.discount_yellow);
				break;
			}
			// Visibility and icon are set on every bind because a recycled row keeps whatever the
			// previous coupon left.
			mHolder.tv_overdate.setVisibility(View.VISIBLE);
			if(mMerchantDiscount.state.equals("YESSTATE")){
				mHolder.tv_overdate.setImageResource(R.drawable.icon_used);
			}else{
				mHolder.tv_overdate.setImageResource(R.drawable.icon_use);
			}
			
			// Expiry is checked last so it overrides the earlier choices: an expired coupon with
			// state "YESSTATE" and type 1 still shows the over_time icon on a grey background.
			if (!mMerchantDiscount.isDate) {
				mHolder.tv_overdate.setImageResource(R.drawable.over_time);
				mHolder.iv_bg.setBackgroundResource(R.drawable.discount_grey);
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so a recycled row does not look them up again.
		 */
		public class Holder {
			public ImageView iv_bg, iv_logo, tv_overdate;
			public TextView tv_palce, tv_tip, tv_date;
		}
	}
}
