package cn.com.ixdato.travel.modules.more.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;

/**
 * About the app: its icon and name, the installed version and the company mark.
 */
public class AboutActivity extends TravelBaseActivity {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout header = new LinearLayout(this);
		header.setId(R.id.about_header);
		ImageButton back = new ImageButton(this);
		back.setId(R.id.top_left_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopLeftClick(v);
			}
		});
		TextView title = new TextView(this);
		title.setId(R.id.title_value);
		header.addView(back);
		header.addView(title);
		ImageView weather = new ImageView(this);
		weather.setId(R.id.weather_icon);
		header.addView(weather);
		root.addView(header, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.about_icon);
		root.addView(icon);
		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		root.addView(name);
		TextView version = new TextView(this);
		version.setId(R.id.build_version_value);
		try {
			version.setText(getString(R.string.build_version_label)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setText(R.string.build_version_label);
		}
		root.addView(version);
		ImageView company = new ImageView(this);
		company.setImageResource(R.drawable.about_company_icon);
		root.addView(company);
		setContentView(root);
		showHeaderTitle(R.string.about);
		showTopLeftButton(R.drawable.back_btn_bg);
	}
}
