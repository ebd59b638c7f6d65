/*
 * Appends timestamped log lines to a file while also echoing them to Android's Log. initilize
 * picks the log directory, records the package name and file name, writes a start banner and the
 * app's version info. Each level method then goes through saveLogInfo, which formats one line and
 * hands it to writeFile, which appends and rotates the file. The state is static and shared, so
 * initilize should run before the level methods or lines go to the empty default directory.
 */
package com.prirarix.industry.logsystem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class LogFile {
	private static String TAG = LogFile.class.getSimpleName();
	private static String msLogfilePath = "";
	private static String msFileName = "";
	private static String mPackageName = "";
	private static LogFile minstance = null;
	private static final String OLD = ".old";
	// 日志文件日期时间格式化对象
	private static DateFormat msFileTimeFormat = null;
	// 日志打印时间格式化对象
	private static DateFormat msLogTimeFormat = null;
	// 控制存储卡日志文件的最大大小未20M
	private static final int MAX_FILE_LENGH = 20 * 1024 * 1024;

	private LogFile() {

	}

	/**
	 * Lazily creates the single instance on first call and returns the same object afterwards.
	 */
	public static LogFile getinstance() {
		if (minstance == null) {
			minstance = new LogFile();
		}
		return minstance;
	}

	/**
	 * Only packageName is used as the label in each log line; the directory itself is derived from
	 * context.getPackageName().
	 */
	public void initilize(Context context, String logfileName, String packageName) {
		mPackageName = packageName;
		String msFilePath = "";
		if (null != context) {
			// With mounted external storage and package "com.x" the result is
			// "<external>/com.x/log/"; otherwise the app's files directory is used, falling back
			// to the data directory.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				msFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName() + File.separator;
			} else {
				// 获取私有目录
				File fileDir = context.getFilesDir();
				if (fileDir != null) {
					msFilePath = fileDir.getAbsolutePath();
				} else {
					msFilePath = Environment.getDataDirectory().getAbsolutePath();
				}
			}
		} else {
			msFilePath = Environment.getDataDirectory().getAbsolutePath();
		}
		// writeFile joins directory and name with plain concatenation, so the trailing separator
		// is required here.
		if (!msFilePath.endsWith(File.separator)) {
			msFilePath += File.separator;
		}
		msLogfilePath = msFilePath + "log" + File.separator;
		Log.d(TAG, "LogFile: msLogfilePath=" + msLogfilePath);
		msFileName = logfileName;
		msFileTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		msLogTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.d(TAG, "LogFile: msLogfilePath=" + msLogfilePath);
		// The start banner and version info are written immediately, so each initilize call adds
		// them again to the same file.
		writeFile(msLogfilePath, getFileName(), mPackageName + "\n" + "\n" + "\n"
				+ "=================================start application now=================================" + "\n");
		recordPackageInfo(context);
	}

	/**
	 * 收集APP基本信息
	 */
	private static Map<String, String> collectPackageInfo(Context context) {
		// Returns an empty map when the package lookup fails, so the caller then writes nothing
		// but an empty string.
		Map<String, String> mapInfo = new HashMap<String, String>();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the literal text "null" so the map never
				// holds null values.
				String sVersionName = pi.versionName == null ? "null" : pi.versionName;
				String sVersionCode = pi.versionCode + "";
				mapInfo.put("versionName", sVersionName);
				mapInfo.put("versionCode", sVersionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "collectPackageInfo: NameNotFoundException");
		} catch (NullPointerException e) {
			Log.e(TAG, "collectPackageInfo: NullPointerException");
		}
		return mapInfo;
	}

	/**
	 * 在日志文件中添加APP基本信息
	 */
	private static void recordPackageInfo(Context context) {
		// 获取APP版本号信息
		Map<String, String> mapInfo = collectPackageInfo(context);

		StringBuffer sBuffer = new StringBuffer();
		try {
			// HashMap iteration order decides whether versionName or versionCode is written first.
			for (Map.Entry<String, String> entry : mapInfo.entrySet()) {
				String sKey = entry.getKey();
				String sValue = entry.getValue();
				sBuffer.append(sKey + "=" + sValue + "\n");
			}
		} catch (Exception e) {
			Log.e(TAG, "recordPackageInfo: collect package info fails!");
		}

		writeFile(msLogfilePath, getFileName(), sBuffer.toString());
	}

	private static String getFileName() {
		if (null == msFileTimeFormat) {
			msFileTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		// A null or empty configured name falls back to "LogFile", giving "LogFile.log".
		if (null == msFileName || "".equals(msFileName)) {
			msFileName = "LogFile";
		}
		String sFileName = msFileName + ".log";
		return sFileName;
	}

	/**
	* 将指定内容追加写入日志文件
	* @param sFileDiv 日志文件路径
	* @param sFileName 文件名
	* @param sContent 指定内容
	*/
	public static void writeFile(String sFileDiv, String sFileName, String sContent) {
		// Errors are logged and swallowed, so logging never throws into the caller.
		try {
			File logDivFile = new File(sFileDiv);
			if (!logDivFile.exists()) {
				// If the directory cannot be created, nothing is written for this call.
				if (!logDivFile.mkdirs()) {
					Log.e(TAG, "writeFile: create directory failed, path=" + sFileDiv);
					return;
				}
			}

			File logPathFile = new File(sFileDiv + sFileName);
			if (!logPathFile.exists()) {
				logPathFile.createNewFile();
			}

			// The true flag opens the stream in append mode; the finally block closes it even if
			// the write fails.
			FileOutputStream out = new FileOutputStream(logPathFile, true);
			try {
				out.write(sContent.getBytes());
			} finally {
				out.close();
			}

			// 当.log文件大小大于20M时，将.log文件重命令为.old，
			if (logPathFile.length() > MAX_FILE_LENGH) {
				File oldLogPathFile = new File(sFileDiv + sFileName + OLD);
				if (null != oldLogPathFile && oldLogPathFile.exists()) {
					oldLogPathFile.delete();
				}
				logPathFile.renameTo(oldLogPathFile);
			}
		} catch (SecurityException e) {
			Log.e(TAG, "writeFile: SecurityException on write file=" + sFileDiv + sFileName, e);
		} catch (Exception e) {
			Log.e(TAG, "writeFile: Exception on write file=" + sFileDiv + sFileName, e);
		}
	}

    /**
     * 存储日志
     * @param sLogType 日志类型
     * @param sTag 日志分类
     * @param sContent 日志内容
     */
    private synchronized static void saveLogInfo(String sLogType, String sTag, String sContent) {
        String sShowInfo;
        if (null == msLogTimeFormat) {
            msLogTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        // A line reads "<yyyy-MM-dd HH:mm:ss> <TYPE> <package> <tag> <content>" followed by a
        // newline.
        sShowInfo = msLogTimeFormat.format(new Date()) + " " + sLogType + " " + mPackageName + " " + sTag + " " + sContent + "\n";
        writeFile(msLogfilePath, getFileName(), sShowInfo);
    }

    /**
     * verbose日志打印
     * @param sTag 日志分类
     * @param sContent 日志内容
     */
    public static void verbose(String sTag, String sContent) {
        Log.v(sTag, TAG + ".verbose: " + sContent);
        saveLogInfo("VERBOSE", sTag, sContent);
    }

    /**
     * debug日志打印
     * @param sTag 日志分类
     * @param sContent 日志内容
     */
    public static void debug(String sTag, String sContent) {
        Log.d(sTag, TAG + ".debug: " + sContent);
        // Debug lines always reach Android's Log but reach the file only when
        // LogSystem.mBdebugModel is true.
        if (LogSystem.mBdebugModel) {
            saveLogInfo("DEBUG", sTag, sContent);
        }
    }

    /**
     * info日志打印
     * @param sTag 日志分类
     * @param sContent 日志内容
     */
    public static void info(String sTag, String sContent) {
        Log.i(sTag, TAG + ".info: " + sContent);
        saveLogInfo("INFO", sTag, sContent);
    }

    /**
     * warn日志打印
     * @param sTag 日志分类
     * @param sContent 日志内容
     */
    public static void warn(String sTag, String sContent) {
        Log.w(sTag, TAG + ".warn: " + sContent);
        saveLogInfo("WARN", sTag, sContent);
    }

    /**
     * error日志打印
     * @param sTag 日志分类
     * @param sContent 日志内容
     */
    public static void error(String sTag, String sContent) {
        Log.e(sTag, TAG + ".error: " + sContent);
        saveLogInfo("ERROR", sTag, sContent);
    }

    /**
     * exception日志打印
     * @param sTag 日志分类
     * @param sContent 日志内容
     */
    public static void exception(String sTag, String sContent, Throwable e) {
        Log.e(sTag, TAG + ".exception" + sContent);
        StringBuffer sBuffer = new StringBuffer();
        String sLogtime = "";
        // Locks the same class monitor as the static synchronized saveLogInfo, so the shared
        // formatter is not created or used by two threads at once.
        synchronized (LogFile.class) {
            if (null == msLogTimeFormat) {
                msLogTimeFormat = new SimpleDateFormat("HH:mm:ss");
            }
            sLogtime = msLogTimeFormat.format(new Date()) + " ";
        }
        sBuffer.append(sLogtime + sTag + "." + sContent + "\n");
        sBuffer.append("========================exception info========================" + "\n");
        // 收集exception及其cause的堆栈信息
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        // Walks the cause chain and prints each cause's trace after the top exception's trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sBuffer.append(result);
        e.printStackTrace();
        // The whole block becomes the content of one saveLogInfo call, so it also receives the
        // standard timestamp and type prefix.
        saveLogInfo("EXCEPTION", sTag, sBuffer.toString());
    }
}
