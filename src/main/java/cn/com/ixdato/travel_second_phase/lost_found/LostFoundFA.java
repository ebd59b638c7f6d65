/*
 * Search form for lost items combined with three information tabs shown in a web view. Start and
 * end dates come from two DatePickerDialogs, and category and place come from two spinners. The
 * search button packs these values into an Intent for LostListActivity, turning the "请选择" prompt
 * entry into an empty string. The four tab images share tabClick: the first shows the form and
 * hides the web view, and each of the others shows the web view and loads a claimDetail page with
 * serviceType 2, 3 or 4. onCreate runs initData, findViewById, initUI and setListener in order, so
 * the views exist before the adapters and dialogs are set up.
 */
package cn.com.ixdato.travel_second_phase.lost_found;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

import java.util.Calendar;

public class LostFoundFA extends Base2Activity implements View.OnClickListener {
	private TextView tv_star, tv_end;
	private Spinner sp_class, sp_place;
	private View btn_search,main;
	private WebView web;
	private ImageView iv_gongshi, iv_xuzhi, iv_liucheng, iv_chuli;
	private TextView tv_gongshi, tv_xuzhi, tv_liucheng, tv_chuli;
	DatePickerDialog dialog_star, dialog_end;
	String lost_class = "";
	String lost_place = "";
	/**
	 * The last entry is the prompt. initUI selects index 6 so the prompt shows first, and the
	 * search maps it to an empty string.
	 */
	String[] classItems = { "现金饰品", "其他物品", "证件卡类", "通讯家电", "电子产品", "生活用品",
			"请选择" };
	/**
	 * Index 2 is the prompt entry selected in initUI.
	 */
	String[] placeItems = { "T3候机楼", "T4候机楼", "请选择" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fa_lost_found);
		initData();
		findViewById();
		initUI();
		setListener();

	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void findViewById() {
		tv_star = (TextView) findViewById(R.id.tv_star);
		tv_end = (TextView) findViewById(R.id.tv_end);
		sp_class = (Spinner) findViewById(R.id.sp_class);
		sp_place = (Spinner) findViewById(R.id.sp_place);
		btn_search = findViewById(R.id.btn_search);
		main=findViewById(R.id.ll_main1);
		web = (WebView) findViewById(R.id.web);
		iv_gongshi = (ImageView) findViewById(R.id.iv_gongshi);
		iv_xuzhi = (ImageView) findViewById(R.id.iv_xuzhi);
		iv_liucheng = (ImageView) findViewById(R.id.iv_liucheng);
		iv_chuli = (ImageView) findViewById(R.id.iv_chuli);
		tv_gongshi = (TextView) findViewById(R.id.tv_gongshi);
		tv_xuzhi = (TextView) findViewById(R.id.tv_xuzhi);
		tv_liucheng = (TextView) findViewById(R.id.tv_liucheng);
		tv_chuli = (TextView) findViewById(R.id.tv_chuli);
		iv_gongshi.setOnClickListener(tabClick);
		iv_xuzhi.setOnClickListener(tabClick);
		iv_liucheng.setOnClickListener(tabClick);
		iv_chuli.setOnClickListener(tabClick);
		// JavaScript is enabled for the pages the tabs load into this web view.
		web.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("失物招领");
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.custom_spiner_text_item, classItems);
		sp_class.setAdapter(adapter1);
		// Index 6 must stay aligned with the position of "请选择" in classItems if the array changes.
		sp_class.setSelection(6);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.custom_spiner_text_item, placeItems);
		sp_place.setAdapter(adapter2);
		sp_place.setSelection(2);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.rl_star).setOnClickListener(this);
		findViewById(R.id.rl_end).setOnClickListener(this);
		findViewById(R.id.rl_class).setOnClickListener(this);
		findViewById(R.id.rl_place).setOnClickListener(this);
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_search.setOnClickListener(this);
		// One Calendar reading seeds both dialogs and both date texts with today's date.
		Calendar c = Calendar.getInstance();
		dialog_star = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						// DatePicker months start at 0, hence the +1. Values are not zero-padded,
						// so month 0 and day 5 display as "year-1-5".
						tv_star.setText(year + "-" + (month + 1) + "-"
								+ dayOfMonth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		// Filled right away, so a search works even if the user never opens a dialog.
		tv_star.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-"
				+ c.get(Calendar.DATE));
		dialog_end = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						tv_end.setText(year + "-" + (month + 1) + "-"
								+ dayOfMonth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		tv_end.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-"
				+ c.get(Calendar.DATE));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_star:// 资料日期
			// The dialogs are created in setListener, which runs before any click can arrive.
			dialog_star.show();

			break;
		case R.id.rl_end:// 资料日期
			dialog_end.show();

			break;
		case R.id.btn_search:// 查询
			// The dates are sent as the displayed text, in the unpadded year-month-day form.
			String star = tv_star.getText().toString();
			String end = tv_end.getText().toString();
			// Returns the chosen array string, because the adapters set in initUI wrap these
			// arrays.
			String spclass = sp_class.getSelectedItem().toString();
			String spplace = sp_place.getSelectedItem().toString();
			Intent intent = new Intent(this, LostListActivity.class);
			intent.putExtra("star", star);
			intent.putExtra("end", end);
			// The list screen receives an empty value instead of the prompt text.
			if (spclass.equals("请选择"))// 选择分类
			{
				spclass = "";
			}
			if (spplace.equals("请选择"))// 选择地点
			{
				spplace = "";
			}
			intent.putExtra("spclass", spclass);
			intent.putExtra("spplace", spplace);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The gongshi tab shows the native form; every other tab shows the web view instead.
			if (v.getId() == R.id.iv_gongshi) {
				web.setVisibility(View.GONE);
				main.setVisibility(View.VISIBLE);
			} else {
				web.setVisibility(View.VISIBLE);
				main.setVisibility(View.GONE);
			}
			// Stays empty for the gongshi tab, which has no page, so loadUrl gets "" while the web
			// view is hidden.
			String url = "";
			// All four tabs are first reset to their unselected image and grey text, then the
			// clicked one is highlighted below.
			iv_gongshi.setImageResource(R.drawable.gongshi);
			iv_xuzhi.setImageResource(R.drawable.xuzhi);
			iv_liucheng.setImageResource(R.drawable.liucheng);
			iv_chuli.setImageResource(R.drawable.chuli);
			tv_gongshi.setTextColor(getResources().getColor(R.color.text_grey));
			tv_xuzhi.setTextColor(getResources().getColor(R.color.text_grey));
			tv_liucheng.setTextColor(getResources().getColor(R.color.text_grey));
			tv_chuli.setTextColor(getResources().getColor(R.color.text_grey));

			switch (v.getId()) {
			case R.id.iv_gongshi:
				iv_gongshi.setImageResource(R.drawable.gongshi_s);
				tv_gongshi.setTextColor(getResources().getColor(
						R.color.text_blue));
				break;
			case R.id.iv_xuzhi:
				iv_xuzhi.setImageResource(R.drawable.xuzhi_s);
				tv_xuzhi.setTextColor(getResources().getColor(R.color.text_blue));
				// The tab decides only the serviceType value; the xuzhi tab uses 2.
				url = Urls.API_HOST
						+ "/wap/service/guide/claimDetail.shtml?type=app&serviceType="
						+ "2";
				break;
			case R.id.iv_liucheng:
				iv_liucheng.setImageResource(R.drawable.liucheng_s);
				tv_liucheng.setTextColor(getResources().getColor(
						R.color.text_blue));
				url = Urls.API_HOST
						+ "/wap/service/guide/claimDetail.shtml?type=app&serviceType="
						+ "3";
				break;
			case R.id.iv_chuli:
				iv_chuli.setImageResource(R.drawable.chuli_s);
				tv_chuli.setTextColor(getResources()
						.getColor(R.color.text_blue));
				url = Urls.API_HOST
						+ "/wap/service/guide/claimDetail.shtml?type=app&serviceType="
						+ "4";
				break;

			default:
				break;
			}

			// Runs for every tab, including the form tab with its empty url, and the url is logged
			// after loading.
			web.loadUrl(url);
			MyLog.i(url);
		}
	};
}
