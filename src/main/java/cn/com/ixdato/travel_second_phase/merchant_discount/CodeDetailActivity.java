/*
 * Shows a coupon's HTML detail text with images fetched from the API host, plus a button whose
 * action depends on the "get_status" extra. onCreate runs initData first, which reads the screen
 * size and intent extras and creates myhander, and only then initUI, which starts MyThread.
 * MyThread parses the HTML through imageGetter off the main thread and sends the result to
 * myhander, which sets the text on the UI thread. Mode 2 posts a claim request for coupons_id, and
 * mode 1 opens QRcodelActivity with the code.
 */
package cn.com.ixdato.travel_second_phase.merchant_discount;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.MerchantDiscount;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.http.Header;

public class CodeDetailActivity extends Base2Activity {
	private TextView tv_detail;
	private String content, coupons_id,code;
	/**
	 * Read from the "get_status" extra with default 0; only the values 1 and 2 change the button,
	 * so any other value leaves it as the layout defines it.
	 */
	private int mode;
	private Button btn_get_discount;
	int screenHeight;
	/**
	 * The screen width is read in initData and used by imageGetter to scale each image.
	 */
	int screenWidth;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_distcount_detail);
		// initData must come before initUI because it creates myhander, which the thread started
		// in initUI posts to.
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
		// Built on the main thread, so this handler binds to the main looper and handleMessage
		// runs where setText is allowed.
		myhander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Matches the what value that MyThread.run sets; any other message is ignored.
				case 11:
					MyThread.MyHtml mMyHtml = (MyThread.MyHtml) msg.obj;
					mMyHtml.tv.setText(mMyHtml.content);
					break;
				}
			}
		};
		content = getIntent().getStringExtra("detail");
		mode = getIntent().getIntExtra("get_status", 0);
		coupons_id = getIntent().getStringExtra("coupons_id");
		code = getIntent().getStringExtra("code");
	}

	private Handler myhander;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		btn_get_discount = (Button) findViewById(R.id.btn_get_discount);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("优惠详情");
		// Parsing runs on a separate thread because imageGetter opens a network stream
		// synchronously for each image the HTML references.
		MyThread mMyThread = new MyThread(tv_detail, content);
		mMyThread.start();
		if(mode == 2){
			btn_get_discount.setVisibility(View.VISIBLE);
			btn_get_discount.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					send_discount();
				}
			});			
		}else if(mode == 1){
			btn_get_discount.setVisibility(View.VISIBLE);
			btn_get_discount.setText("商家核销:显示扫描二维码");
			btn_get_discount.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(CodeDetailActivity.this,QRcodelActivity.class);
					intent.putExtra("qr_code", code);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/** 商家优惠获取 */
	private void send_discount() {
		RequestParams params = new RequestParams();
		params.put("entity.id", coupons_id);
		// The dialog is dismissed in both the failure and the success callbacks.
		showDialog();
		MyhttpClient.post(CodeDetailActivity.this, "/merchant/second/coupons/getCouponsByMember.shtml", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				ToastUtil.show(CodeDetailActivity.this, getResources().getString(R.string.network_error));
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
					// The toast shows the server's getfailMsg text on every successful HTTP reply;
					// if the JSON cannot be parsed, only a log line is written and no toast
					// appears.
					ToastUtil.show(CodeDetailActivity.this, result.getfailMsg());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
				}

			}
		});
	}
	
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String path) {
			URL url;
			Drawable drawable;
			InputStream is = null;
			try {
				// The path from the HTML is appended directly to Urls.API_HOST; any exception
				// returns null for that image.
				url = new URL(Urls.API_HOST + path);
				is = url.openStream();
				drawable = Drawable.createFromStream(is, "");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (drawable == null) {
				return null;
			}
			// Images are scaled to 90% of the screen width with their aspect ratio kept: for a
			// width of 1080, the image is 972 wide, and a 400x300 image gets a height of
			// 972*300/400 = 729.
			int width = screenWidth * 9 / 10;
			drawable.setBounds(0, 0, width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
			return drawable;
		}
	};

	/**
	 * Carries the target view and HTML into the background parse; run hands both back through a
	 * MyHtml message rather than touching the view itself.
	 */
	public class MyThread extends Thread {
		public TextView tv;
		public String content;

		public MyThread(TextView tv, String content) {
			this.tv = tv;
			this.content = content;
		}

		@Override
		public void run() {
			super.run();
			MyHtml mMyHtml = new MyHtml();
			mMyHtml.content = Html.fromHtml(content, imageGetter, null);
			mMyHtml.tv = tv;
			Message msg = Message.obtain();
			msg.what = 11;
			msg.obj = mMyHtml;
			myhander.sendMessage(msg);
		}

		/**
		 * Pairs the parsed Spanned with its TextView so the handler needs no other state to apply
		 * it.
		 */
		public class MyHtml {
			public Spanned content;
			public TextView tv;
		}
	}
}
