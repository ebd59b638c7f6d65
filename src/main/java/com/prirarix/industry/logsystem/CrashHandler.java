/*
 * Process-wide uncaught-exception handler. getInstance hands out one shared instance, and init
 * installs it as the default handler while remembering the previous one. Each uncaught exception
 * is written through LogFile and then passed on to that previous handler.
 */
package com.prirarix.industry.logsystem;

import android.content.Context;

/**
 * 程序崩溃时将异常信息写入日志文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// The check keeps a repeated init from saving this handler as its own predecessor, which
		// would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogFile.exception(TAG, "uncaughtException in thread " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
