/*
 * Gives package-level facts about the running app, namely manifest meta-data and version name and
 * code, through one shared instance that keeps the first Context it receives and that Context's
 * PackageManager. A static helper launches another installed app or, if it is missing, shows a
 * prompt dialog. Lookup failures are wrapped in SystemException instead of being returned as null.
 */
package com.syledex.core.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.syledex.core.android.lang.SystemException;
import com.syledex.core.android.log.LogUtils;

public class ApplicationUtils {

	/**
	 * Created on the first getInstance call, and later calls ignore their Context argument.
	 */
	private static ApplicationUtils instance = null;

	private PackageManager packageManager;

	private Context context;

	private ApplicationUtils(Context context) {
		this.context = context;
		packageManager = context.getPackageManager();

	}

	/**
	 * 
	 * return ApplicationUtils instance.
	 * 
	 */
	public static ApplicationUtils getInstance(Context aContext) {

		if (instance == null) {
			instance = new ApplicationUtils(aContext);
		}

		return instance;
	}

	/**
	 * Filled by the first successful readMeta, so meta-data is fetched from the package manager
	 * only once per instance.
	 */
	private ApplicationInfo appInfo;

	public Object readMeta(String key) {
		try {
			if (appInfo == null) {
				appInfo = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
			}
			// Returns null both when the app has no meta-data block and when the key is absent.
			return appInfo.metaData == null ? null : appInfo.metaData.get(key);
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * Get application version
	 */
	public String getAppVersionName() {
		try {
			PackageInfo info = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			LogUtils.e("VersionInfo", "Exception", e);
			throw new SystemException(e);
		}
	}

	/**
	 * Get application version code
	 */
	public int getAppVersionCode() {
		try {
			PackageInfo info = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			LogUtils.e("VersionInfo", "Exception", e);
			throw new SystemException(e);
		}
	}

	/**
	 * Launch an application if it is installed, otherwise show the prompt,
	 * offering a download when a download URL is given.
	 * 
	 * @param activity
	 * @param packageName
	 * @param downloadUrl
	 * @param prompt
	 */
	public static void openApplication(final Activity activity,
			final String packageName, final String downloadUrl,
			String prompt) {
		// An installed app is opened through its launch intent, and an absent one gets the prompt
		// dialog.
		final boolean isInstalled = AndroidUtils.isApplicationInstalled(activity, packageName);
		 if (isInstalled) {
			 PackageManager pm=activity.getPackageManager();
			 Intent intent = pm.getLaunchIntentForPackage(packageName);
			 // getLaunchIntentForPackage returns null for a package without a launcher activity,
			 // and in that case nothing is started.
			 if (intent != null) {
				 activity.startActivity(intent);
			 }
		 } else {
			 // If the app is missing and the prompt is empty, nothing is shown.
			 if(StringUtils.isEmpty(prompt)){
				 return;
			 }
			 
			 AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(prompt);
			 // With a download URL the dialog offers download and cancel buttons, and download
			 // opens the URL with ACTION_VIEW; without a URL there is only an OK button that just
			 // dismisses the dialog.
			 if(StringUtils.isNotEmpty(downloadUrl)){
				 builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
						activity.startActivity(intent);
					}
				});
				 builder.setNegativeButton("取消", null);
			 }else{
				 builder.setPositiveButton("确定", null);
			 }
			 
			 AlertDialog createDialog = builder.create();
			 createDialog.show();
		 }
		 
	}

}
