package com.syledex.android.widgets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;

/**
 * Downloads a URL to a file off the UI thread, telling its listener on the UI thread the size,
 * the bytes as they arrive and the end of the download.
 */
public class AsyncDownloader extends AsyncTask<Void, Integer, Exception> {

	private final String url;
	private final File file;
	private final AsyncDownloaderListener listener;

	public AsyncDownloader(String url, File file, AsyncDownloaderListener listener) {
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			publishProgress(0, connection.getContentLength());
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					publishProgress(1, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	/**
	 * Runs on the UI thread: values[0] is 0 for the size and 1 for the bytes received.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values[0] == 0) {
			listener.filesize(values[1]);
		} else {
			listener.receivedBytes(values[1]);
		}
	}

	@Override
	protected void onPostExecute(Exception result) {
		if (result == null) {
			listener.downloadCompleted();
		} else {
			listener.downlaodFailed(result);
		}
	}

	public interface AsyncDownloaderListener {
		void downlaodFailed(Exception exc);

		void downloadCompleted();

		void filesize(int length);

		void receivedBytes(int bytes);
	}
}
