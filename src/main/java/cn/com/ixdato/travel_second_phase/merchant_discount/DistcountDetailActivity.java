/*
 * Displays a coupon from intent extras: the title, the expiry date, the plain-text detail, the
 * merchant name, and the logo and image loaded through ImageLoadUtil. As soon as initData has read
 * the extras, it posts coupons_id to a usage-count endpoint and only logs the reply. onCreate
 * calls initData, findViewById, initUI and setListener in that order, because initUI needs both
 * the extras and the views. A claim button, a tappable image that opens ImagePagerActivity, and an
 * optional link opening WebViewContentActivity complete the screen.
 */
package cn.com.ixdato.travel_second_phase.merchant_discount;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.WebViewContentActivity;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.MerchantDiscount;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calveno.readilyphoto.ImagePagerActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.http.Header;

/** 优惠详情 */
public class DistcountDetailActivity extends Base2Activity {
	private TextView tv_title, tv_date, tv_detail, tv_name;
	private ImageView iv_detail,iv_logo;
	/**
	 * Each field holds an intent extra and is null when that extra is absent; interlinkage is
	 * checked for null or empty before use.
	 */
	private String content, title, date,coupons_id,code,img,name,logo,interlinkage;
	/**
	 * Read from "get_status" with a default of 0; only the value 2 affects the claim button.
	 */
	private int mode;
	private Button btn_get_discount;
	int screenHeight;
	int screenWidth;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_distcount_detail);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		content = getIntent().getStringExtra("detail");
		title = getIntent().getStringExtra("title");
		date  = getIntent().getStringExtra("date");
		mode = getIntent().getIntExtra("get_status", 0);
		coupons_id = getIntent().getStringExtra("coupons_id");
		code = getIntent().getStringExtra("code");
		img  = getIntent().getStringExtra("img");
		interlinkage  = getIntent().getStringExtra("interlinkage");
		logo  = getIntent().getStringExtra("logo");
		name = getIntent().getStringExtra("name");
		// Runs on every creation of the activity, before any view is set up; the callbacks only
		// toast a network error or log the raw reply.
		send_discount(coupons_id);	
	}
	/** 优惠统计*/
	private void send_discount(String id) {
		RequestParams params = new RequestParams();
		params.put("couponsId", id);
		// Sends the fixed value "android" as the type alongside the coupon id.
		params.put("type", "android");
		MyhttpClient.post(DistcountDetailActivity.this, "/merchant/second/usecoupons/loadCoupons.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				ToastUtil.show(DistcountDetailActivity.this, getResources().getString(R.string.network_error));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				try {
					String response = new String(arg2, "UTF-8");
					MyLog.i("商家优惠统计返回", response);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
				}

			}
		});
	}
	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		btn_get_discount = (Button) findViewById(R.id.btn_get_discount);
		iv_detail  = (ImageView) findViewById(R.id.iv_detail);
		tv_name  = (TextView) findViewById(R.id.tv_name);
		iv_logo  = (ImageView) findViewById(R.id.iv_logo);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("优惠详情");
		tv_title.setText(title);
		// The date is shown after a fixed label prefix, so a missing extra displays as the label
		// followed by "null".
		tv_date.setText("有效期至：" + date);
		tv_detail.setText(content);
		tv_name.setText(name);
		ImageLoadUtil.load_img_big(logo, iv_logo);
		ImageLoadUtil.load_img_big(img, iv_detail);
		// The button is shown only when mode is 2 and MyDistcountListActivity.instance is null or
		// finishing; in every other case the layout's own visibility stands.
		if(mode == 2){
			if(MyDistcountListActivity.instance==null||MyDistcountListActivity.instance.isFinishing()){
				btn_get_discount.setVisibility(View.VISIBLE);
				btn_get_discount.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// A logged-in user posts the claim, and anyone else is sent to
						// LoginActivity without a request being made.
						if(helper.isLogin()){
							send_discount();
						}else{
							startActivity(new Intent(DistcountDetailActivity.this,LoginActivity.class));
						}
						
					}
				});								
			}

		}
		// Passes the same img extra loaded into iv_detail so the pager can show it full size.
		iv_detail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DistcountDetailActivity.this,ImagePagerActivity.class);
				intent.putExtra("img", img);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setListener() {
		// An empty or missing link hides the view; otherwise a tap opens it in
		// WebViewContentActivity under a fixed title.
		if(interlinkage==null||interlinkage.equals("")){
			findViewById(R.id.tv_interlinkage).setVisibility(View.GONE);
		}else{
			findViewById(R.id.tv_interlinkage).setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(DistcountDetailActivity.this, WebViewContentActivity.class);
					intent.putExtra("url", interlinkage);
					intent.putExtra("title", "特产购买");
					startActivity(intent);
				}
			});
		}
		findViewById(R.id.top_left_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/** 商家优惠获取 */
	private void send_discount() {
		RequestParams params = new RequestParams();
		// Sends coupons_id under the "entity.name" key to the same claim endpoint.
		params.put("entity.name", coupons_id);
		// The progress dialog opened here is dismissed in both the failure and the success
		// callbacks.
		showDialog();
		MyhttpClient.post(DistcountDetailActivity.this, "/merchant/second/coupons/getCouponsByMember.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				ToastUtil.show(DistcountDetailActivity.this, getResources().getString(R.string.network_error));
				dismissDialog();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				dismissDialog();
				try {
					String response = new String(arg2, "UTF-8");
					MyLog.i("商家优惠获取返回", response);
					BaseListModel<MerchantDiscount> result = new Gson().fromJson(response, new TypeToken<BaseListModel<MerchantDiscount>>() {
					}.getType());
					// Toasts the server's getfailMsg whenever the reply parses; a
					// JsonSyntaxException only logs and shows nothing.
					ToastUtil.show(DistcountDetailActivity.this, result.getfailMsg());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
				}
			}
		});
	}
	
	/**
	 * Resolves an image path against Urls.API_HOST and returns null on any exception or
	 * undecodable stream. The try-with-resources closes the stream even when decoding fails.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String path) {
			URL url;
			Drawable drawable;
			try {
				url = new URL(Urls.API_HOST + path);
				try (InputStream is = url.openStream()) {
					drawable = Drawable.createFromStream(is, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (drawable == null) {
				return null;
			}
			// Scales the image to 90% of the screen width with its aspect ratio kept: for a
			// 720-pixel screen and a 200x100 image, the bounds are 648 by 324.
			int width = screenWidth * 9 / 10;
			drawable.setBounds(0, 0, width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
			return drawable;
		}
	};


}
