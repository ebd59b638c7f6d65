/*
 * Opens the url passed in the intent extra "url" inside a WebView, with JavaScript and zoom
 * enabled and wide-viewport overview mode so the page starts scaled to fit. A custom WebViewClient
 * keeps every link inside this view and ties the loading dialog to page start and finish.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

/**
 * @查看大图
 */
public class SeeBigImgActivity extends Base2Activity {

	WebView myWeb;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_big_img);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		// Read in initData because initUI loads it right after findViewById has configured the
		// WebView.
		url = getIntent().getStringExtra("url");
		MyLog.i("url = " + url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		myWeb = (WebView) findViewById(R.id.my_web);
		myWeb.getSettings().setJavaScriptEnabled(true);
		myWeb.getSettings().setSupportZoom(true);
		myWeb.getSettings().setBuiltInZoomControls(true);
		myWeb.getSettings().setUseWideViewPort(true);
		myWeb.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		myWeb.getSettings().setLoadWithOverviewMode(true);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("支付停车费");
		myWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start, including redirects, shows the dialog, and onPageFinished
				// dismisses it.
				showDialog();
			}

		});

		myWeb.loadUrl(url);

	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}
}
