/*
 * Sets up the app's logging once per process through a lazily created shared instance. Callers set
 * the activation flags, then call init, which picks a storage base directory and reads an optional
 * log config that can clear the static debug flag. It then starts the logcat service, the crash
 * handler and the log file writer in that order. Flag changes after the first completed init have
 * no effect, because later init calls return at once.
 */
package com.prirarix.industry.logsystem;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Map;

public class LogSystem {
	private static final String TAG = "LogSystem";
	private static LogSystem instance = null;
	private boolean isLogcatActivated = false;
	private boolean isCrashHandlerActivated = true;
	private boolean isLogFileActivated = false;
	private boolean inited = false;
	private Context mContext = null;

	/**
	 * Defaults to true; init sets it to false only when the config entry isDebugModel is exactly
	 * the string "false", and nothing shown sets it back.
	 */
	public static boolean mBdebugModel = true;

	private LogSystem() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public final static LogSystem getInstanse() {

		if (instance == null) // 先检查实例是否存在
		{

			instance = new LogSystem(); // 第一次调用时才初始化
		}
		return instance;
	}

	public Boolean getIsLogcatActivated() {
		return isLogcatActivated;
	}

	/**
	 * @param isLogcatActivated
	 *            the isLogcatActivated to set
	 */
	public void setIsLogcatActivated(Boolean isLogcatActivated) {
		this.isLogcatActivated = isLogcatActivated;
	}

	/**
	 * 是否需要将程序运行崩溃的信息保存到闪存中，方便以后的错误查找。
	 */
	public Boolean getIsCrashHandlerActivated() {
		return isCrashHandlerActivated;
	}

	/**
	 * @param isCrashHandlerActivated
	 *            the isCrashHandlerActivated to set
	 */
	public void setIsCrashHandlerActivated(Boolean isCrashHandlerActivated) {
		this.isCrashHandlerActivated = isCrashHandlerActivated;
	}

	public Boolean getIsLogFileActivated() {
		return isLogFileActivated;
	}

	public void setIsLogFileActivated(Boolean isLogFileActivated) {
		this.isLogFileActivated = isLogFileActivated;
	}

	public void init(Context context, String logfileName,
			String applicationPackageName) {

		// inited becomes true only after all steps finish, so an exception partway through leaves
		// init able to run again.
		if (inited != true) {
			String absolutePath = null;
			if (context != null) {
				// With external storage mounted, the base is the external root plus the package
				// name; otherwise it is the app's files directory, or the data directory when that
				// is null or no context was given.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					absolutePath = Environment.getExternalStorageDirectory()
							.getPath()
							+ File.separator
							+ context.getPackageName()
							+ File.separator;
				} else {
					File filesDir = context.getFilesDir();
					if (null != filesDir) {
						absolutePath = filesDir.getAbsolutePath();
					} else {
						absolutePath = Environment.getDataDirectory()
								.getAbsolutePath();
					}
				}
			} else {
				absolutePath = Environment.getDataDirectory().getAbsolutePath();
			}
			// Adds a trailing separator when missing, so a base of ".../files" gives
			// ".../files/log/logSystemConfig.xml" rather than ".../fileslog/...".
			if (!absolutePath.endsWith(File.separator))
				absolutePath += File.separator;

			String mLogcatPath = absolutePath + "log" + File.separator;
			String logConfig = mLogcatPath + "logSystemConfig.xml";
			File noneUiConfigFile = new File(logConfig);

			if (noneUiConfigFile != null && noneUiConfigFile.exists()) {

				Map<?, ?> noneUiMap = ParseXmlService
						.parseConfigFile(noneUiConfigFile);
				String isDebugModel = (String) noneUiMap.get("isDebugModel");

				if ("false".equals(isDebugModel)) {
					mBdebugModel = false;
				}
			}

			mContext = context;
			// The context must be non-null here, because its package manager is queried; the
			// service receives the caller's package name as the PACKAGE_NAME extra.
			if (this.isLogcatActivated) {
				int readPermission = context.getPackageManager()
						.checkPermission("android.permission.READ_LOGS",
								applicationPackageName);
				if (readPermission == PackageManager.PERMISSION_GRANTED) {
					Intent i = new Intent(context, LogService.class);
					i.putExtra("PACKAGE_NAME", applicationPackageName);
					mContext.startService(i);
				} else {
					Log.d(TAG, "init: application hasn't READ_LOGS permission, packageName="
							+ applicationPackageName);
				}
			}
			if (this.isCrashHandlerActivated) {
				// 初始化程序崩溃日志数据写入闪盘的操作类
				CrashHandler crashHandler = CrashHandler.getInstance();

				// 注册crashHandler
				crashHandler.init(mContext);
			}
			// logcat操作类
			LogFile logfile = LogFile.getinstance();
			// Runs whatever isLogFileActivated holds.
			logfile.initilize(mContext, logfileName, applicationPackageName);
			inited = true;
		}
	}

	/**
	 * When the check fails on API 16 or later, this asks a root shell to run pm grant for
	 * READ_LOGS on the given package.
	 */
	private void getReadLogPermission(Context context,
			String applicationPackageName) {
		final String[] CMDLINE_GRANTPERMS = { "su", "-c", null };
		int readPermission = context.getPackageManager().checkPermission(
				"android.permission.READ_LOGS", applicationPackageName);
		if (readPermission != PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "we do not have the READ_LOGS permission!");
			if (Build.VERSION.SDK_INT >= 16) {
				try {
					// 通过root执行 pm grant 授予 READ_LOGS 权限
					Log.d(TAG, "Working around JellyBeans 'feature'...");
					// Fills the third slot of the su command array, for example "pm grant pkg
					// android.permission.READ_LOGS".
					CMDLINE_GRANTPERMS[2] = String.format(
							"pm grant %s android.permission.READ_LOGS",
							applicationPackageName);
					final Process p = Runtime.getRuntime().exec(
							CMDLINE_GRANTPERMS);
					int res = p.waitFor();
					Log.d(TAG, "exec returned: " + res);
					// A nonzero exit status is turned into an exception so that the catch below
					// logs it the same way as an exec failure.
					if (res != 0) {
						throw new Exception("failed to become root");
					}
				} catch (Exception e) {
					Log.d(TAG, "exec(): " + e);
					Log.e("logservices", "Failed to obtain READ_LOGS permission");
				}
			}
		}
		Log.d(TAG, "we have the READ_LOGS permission already!");
		return;
	}

}
