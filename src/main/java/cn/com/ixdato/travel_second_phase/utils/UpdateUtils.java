package cn.com.ixdato.travel_second_phase.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import cn.com.ixdato.travel.R;

import com.umeng.update.UmengUpdateAgent;

/**
 * Compares the version published in the online configuration with the installed version code and
 * offers the newer one, which the Umeng update agent downloads.
 */
public class UpdateUtils {

	private Context context;

	public UpdateUtils(Context context) {
		this.context = context;
	}

	/** Check at start: says nothing when the app is up to date. */
	public void update(int onlineVersion) {
		if (onlineVersion > getVersionCode()) {
			showUpdate(context);
		}
	}

	/** Check asked for by the user: also says when the app is up to date. */
	public void update(int onlineVersion, Context ctx) {
		if (onlineVersion > getVersionCode()) {
			showUpdate(ctx);
		} else {
			ToastUtil.show(ctx, "已是最新版本");
		}
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showUpdate(final Context ctx) {
		new AlertDialog.Builder(ctx).setTitle(R.string.UMUpdateTitle)
				.setPositiveButton(R.string.UMUpdateNow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UmengUpdateAgent.forceUpdate(ctx);
					}
				}).setNegativeButton(R.string.UMNotNow, null).show();
	}
}
