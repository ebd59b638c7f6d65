/*
 * Displays one image from the intent's "url" extra with ImageLoadUtil, captioned with the park
 * name and space number passed as the "parkName" and "spaceNo" extras.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

/**
 * @实时车景
 */
public class SeeCarActivity extends Base2Activity {

	ImageView myWeb;
	private String url = "",park_name,space_no;
	private TextView tv_parkName, tv_spaceNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_car);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		// All three extras are read before initUI uses them; an absent extra makes getStringExtra
		// return null, which the string concatenation in the labels shows as the text null.
		url = getIntent().getStringExtra("url");
		park_name=getIntent().getStringExtra("parkName");
		space_no=getIntent().getStringExtra("spaceNo");
		MyLog.i("url = " + url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		myWeb = (ImageView) findViewById(R.id.my_web);
		tv_parkName = (TextView) findViewById(R.id.park_name);
		tv_spaceNo=(TextView) findViewById(R.id.space_no);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("实时车景");
		
		tv_parkName.setText("停车场名称："+park_name);
		tv_spaceNo.setText("停车位编号："+space_no);
		
		ImageLoadUtil.load_img_big(url, myWeb);
	}

	@Override
	protected void setListener() {
		// The back button only finishes the activity; no result is returned to the caller.
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}
}
