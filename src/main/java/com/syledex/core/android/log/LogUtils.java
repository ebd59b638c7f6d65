/*
 * Static logger: d and e go to android.util.Log and then to write. When logFile is set, write
 * appends a timestamped line and any stack trace to it. write is synchronized so lines from
 * different threads do not interleave in the file.
 */
package com.syledex.core.android.log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import android.util.Log;

import com.syledex.core.android.lang.DateTimeFormat;

/**
 * android.util.Log, plus a log file when one is set. Debug lines are written only in debug mode.
 */
public class LogUtils {

	/**
	 * Starts true, so debug lines are logged until setDebug(false).
	 */
	private static boolean debug = true;
	private static File logFile;

	public static void setDebug(boolean debug) {
		LogUtils.debug = debug;
	}

	public static void setLogFile(File file) {
		logFile = file;
	}

	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (debug) {
			// String.valueOf logs a null message as the text null.
			Log.d(tag, String.valueOf(msg), tr);
			write("D", tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
		write("E", tag, msg, tr);
	}

	private static synchronized void write(String level, String tag, String msg, Throwable tr) {
		if (logFile == null) {
			return;
		}
		// The file is opened in append mode and closed after each entry; a write failure goes only
		// to Log and is not rethrown.
		try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
			out.println(DateTimeFormat.formatDateTime(new Date()) + " " + level + "/" + tag + ": " + msg);
			if (tr != null) {
				tr.printStackTrace(out);
			}
		} catch (Exception e) {
			Log.e("LogUtils", "log file", e);
		}
	}
}
