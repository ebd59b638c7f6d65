package com.prirarix.wmc.open;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * Client of the open platform: posts a call's JSON parameters, DES-encrypted with the app's key
 * and Base64-encoded, together with the app id and its authenticator, and returns the reply text.
 * Blocking: call it off the main thread.
 */
public class ClientHelper {

	public static String sendRequest(String url, String authenticator, String desKey,
			String appId, String jsonParams) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(desKey.getBytes("UTF-8"))));
		String data = Base64.encodeToString(cipher.doFinal(jsonParams.getBytes("UTF-8")),
				Base64.NO_WRAP);
		String body = "appId=" + URLEncoder.encode(appId, "UTF-8") + "&authenticator="
				+ URLEncoder.encode(authenticator, "UTF-8") + "&params="
				+ URLEncoder.encode(data, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
