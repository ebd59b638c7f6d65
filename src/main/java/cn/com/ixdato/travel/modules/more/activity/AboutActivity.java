/*
 * Builds the about screen in code rather than from a layout. The root comes from headerRoot and is
 * centred horizontally. An icon, the app name, a version line and the company mark are then added
 * below the existing header in that order. The root is set as the content before the title and
 * back button are shown.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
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
		LinearLayout root = headerRoot();
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		// The root's first child is given the about_header id so it can be found by that id.
		root.getChildAt(0).setId(R.id.about_header);
		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.about_icon);
		root.addView(icon);
		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		root.addView(name);
		TextView version = new TextView(this);
		version.setId(R.id.build_version_value);
		// The version name comes from the installed package info; if the package lookup fails, the
		// label is shown on its own with no version.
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
