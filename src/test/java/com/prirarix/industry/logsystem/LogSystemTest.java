/*
 * Checks that once LogSystem is initialised, an exception no code catches in another thread is
 * written to log/crash.log, with an EXCEPTION marker and the exception's text.
 */
package com.prirarix.industry.logsystem;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogSystemTest {
	@Test
	public void crashHandlerWritesUncaughtExceptionToLogFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The default handler is JVM-wide, so it is saved and restored in finally; otherwise the
		// crash handler would stay installed for later tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			LogSystem.getInstanse().init(context, "crash", context.getPackageName());
			Thread t = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			t.start();
			// The uncaught handler runs in the dying thread before it ends, so after join the log
			// has been written.
			t.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		// Looks where the log is expected: under the package name on external storage when it is
		// mounted, otherwise in the app files folder.
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), context.getPackageName())
				: context.getFilesDir();
		String log = new String(Files.readAllBytes(new File(dir, "log/crash.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("EXCEPTION") && log.contains("java.lang.IllegalStateException: boom"));
	}
}
