/*
 * Shows one lost item's details taken from a JSON string in the intent extra "data". onCreate
 * calls initData, findViewById, initUI and setListener in that order. initUI parses the string
 * with Gson into BaseModel<LostDetail> and fills six text views, so the string must already be
 * read and the views found. The top-left button closes the screen.
 */
package cn.com.ixdato.travel_second_phase.lost_found;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.model.LostDetail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class LostDetailActivity extends Base2Activity implements
		View.OnClickListener {
	public String data;
	private TextView tv_lost_date;
	private TextView lost_name;
	private TextView lost_color;
	private TextView lost_stuff;
	private TextView lost_include;
	private TextView lost_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_detail);
		// Order matters: initUI reads both the data field and the view fields set by these first
		// two calls.
		initData();
		findViewById();
		initUI();
		setListener();

	}

	@Override
	protected void initData() {
		data = getIntent().getStringExtra("data");

	}

	@Override
	protected void findViewById() {
		tv_lost_date = (TextView) findViewById(R.id.tv_date);
		lost_name=(TextView) findViewById(R.id.lost_name);
		lost_color=(TextView) findViewById(R.id.lost_color);
		lost_stuff=(TextView) findViewById(R.id.lost_stuff);
		lost_include=(TextView) findViewById(R.id.lost_include);
		lost_address=(TextView) findViewById(R.id.lost_address);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("失物详情");
		// The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
		// LostDetail inside BaseModel rather than a generic map.
		BaseModel<LostDetail> result = new Gson().fromJson(data,
				new TypeToken<BaseModel<LostDetail>>() {
				}.getType());
		// Each field comes from the same parsed result; the date shown is whatever getDate returns
		// for createTime.
		tv_lost_date.setText(result.getData().createTime.getDate());
		lost_name.setText(result.getData().name);
		lost_color.setText(result.getData().color);
		lost_stuff.setText(result.getData().stuff);
		lost_include.setText(result.getData().description);
		lost_address.setText(result.getData().address);
		
		

	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:// 返回
			finish();
			break;

		default:
			break;
		}
	}

}
