/*
 * Shows a titled detail screen whose back button finishes the activity. The "url" extra read in
 * initData is only logged.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

public class GoParkActivity extends Base2Activity {
	WebView myWeb;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_park);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		// getStringExtra returns null when the starting intent has no "url" extra.
		url = getIntent().getStringExtra("url");
		MyLog.i("url = " + url);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void findViewById() {

	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("优惠详情");

	}

	@Override
	protected void setListener() {
		// The back listener is attached in setListener, after the layout is set in onCreate.
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
