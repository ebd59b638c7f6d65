/*
 * Thread that downloads a floor's fingerprint file over HTTP from port 8089 of the given server,
 * path finger_location/<mapid>. It stores the file as finger_data/finger_location/<current map
 * name>_up.xml. Callers start it and then poll isDownloadFinish and getStateCode; the code stays 0
 * unless an exception occurs.
 */
package com.prirarix.indoormap.algorithm.fingerprint;

import com.prirarix.location.LC.gui.JLocateFrame;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FPSynchronization extends Thread {

	/**
	 * Stays 0 unless run fails: -1 for I/O errors, including connection and HTTP error responses,
	 * -2 for a malformed URL, -3 for any other exception.
	 */
	private int stateCode = 0;
	private static final int FILENOTFOUND = -1;
	private static final int ILEGALURL = -2;
	private static final int OTHERS = -3;
	private String mSavePath = "finger_data/finger_location";

	private String fileName;

	public boolean isDownloadFinish() {
		return downloadFinish;
	}

	public void setDownloadFinish(boolean downloadFinish) {
		this.downloadFinish = downloadFinish;
	}

	private boolean downloadFinish;
	private String mDownloadPath;

	public FPSynchronization(int mapid, String serverIP) {
		fileName = "" + mapid;
		mDownloadPath = "http://" + serverIP + ":8089/" + "finger_location"
				+ "/" + fileName;
		downloadFinish = false;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	@Override
	public void run() {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(mDownloadPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(6000);
			conn.connect();

			int totalLength = conn.getContentLength();
			is = conn.getInputStream();

			File file = new File(mSavePath);
			// mkdir creates only the last folder, so if finger_data is absent the file open below
			// fails and sets FILENOTFOUND.
			if (!file.exists())
				file.mkdir();

			String saveFileName = JLocateFrame.getCur_map().getMapname()
					+ "_up.xml";

			File FPFile = new File(mSavePath, saveFileName);
			fos = new FileOutputStream(FPFile);

			int count = 0;
			byte[] buf = new byte[1024];

			// Copies 1024-byte chunks until read returns -1; downloadFinish is set only after the
			// loop, so a failure mid-transfer leaves it false.
			do {
				int numread = is.read(buf);

				count += numread;

				if (numread <= 0) {
					break;
				}

				fos.write(buf, 0, numread);

			} while (true);

			downloadFinish = true;

			fos.close();
			is.close();

		} catch (MalformedURLException e) {
			System.err.println("url error,invalid url");
			stateCode = ILEGALURL;
		} catch (IOException e) {
			System.err.println("FingerPrint file not found");

			stateCode = FILENOTFOUND;
		} catch (Exception e) {
			System.err.println("unknown ");
			stateCode = OTHERS;
		} finally {
			// Closing an already closed stream has no effect; this closes streams left open when
			// an exception skipped the normal closes.
			closeQuietly(fos);
			closeQuietly(is);
		}

	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing more can be done here
		}
	}
}
