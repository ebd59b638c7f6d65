/*
 * Sends form requests synchronously through the Apache HTTP client and returns each reply body as
 * a UTF-8 string. The two plain calls put the parameters in a query string or in a urlencoded
 * form. The attachment call builds a multipart body in memory. All three end in execute, which
 * makes a new client for each request but gives it the one static cookie store, so a session
 * cookie set by one call goes with every later call. Encoding, file, transport and non-200
 * failures all surface as the unchecked RemoteServerException.
 */
package com.syledex.core.android.rpc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 基于 DefaultHttpClient 的同步调用。所有调用共用一个会话 cookie（cookieStore，MyhttpClient 也使用它）。
 */
public class DefaultRemoteServiceCall implements RemoteServiceCall {

	/**
	 * Used for the query string, the form entity, the text parts and part headers, and for
	 * decoding replies, so both directions of a call use UTF-8.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * Static and public, so it outlives each short-lived client and is shared by all instances;
	 * clearing it drops the session for every later call.
	 */
	public static CookieStore cookieStore = new BasicCookieStore();

	@Override
	public String get(String url, Map<String, String> params) {
		// toPairs drops null values, so a key mapped to null sends nothing at all rather than an
		// empty value.
		List<NameValuePair> pairs = toPairs(params);
		String query = URLEncodedUtils.format(pairs, CHARSET);
		// With no pairs the URL is used unchanged; otherwise '&' joins the query when the URL
		// already has a '?'. Example: "list?a=1" with {b=2} becomes "list?a=1&b=2", and "list"
		// becomes "list?b=2".
		return execute(new HttpGet(query.length() == 0 ? url : url
				+ (url.indexOf('?') < 0 ? "?" : "&") + query));
	}

	@Override
	public String post(String url, Map<String, String> params) {
		HttpPost post = new HttpPost(url);
		try {
			// The checked encoding exception is wrapped, so callers only ever deal with the
			// runtime exception.
			post.setEntity(new UrlEncodedFormEntity(toPairs(params), CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new RemoteServerException(e.getMessage(), e);
		}
		return execute(post);
	}

	@Override
	public String post(String url, Map<String, String> params,
			Map<String, Attachment> attachments) {
		// Hex of the nanosecond clock gives a boundary unlikely to occur inside the parts; the
		// same string must be named in the content type set below.
		String boundary = "----" + Long.toHexString(System.nanoTime());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// Each part starts with CRLF, the delimiter and its headers, so the previous part's
			// data needs no terminator of its own.
			for (NameValuePair pair : toPairs(params)) {
				part(body, boundary, "name=\"" + pair.getName() + "\"", "text/plain; charset=UTF-8");
				body.write(pair.getValue().getBytes(CHARSET));
			}
			// attachments may be null, which gives a multipart body with only the text fields.
			if (attachments != null) {
				for (Map.Entry<String, Attachment> entry : attachments.entrySet()) {
					File file = entry.getValue().getFile();
					part(body, boundary, "name=\"" + entry.getKey() + "\"; filename=\""
							+ file.getName() + "\"", "application/octet-stream");
					// Both the whole file and the whole body are held in memory, so an attachment
					// costs its full size in heap.
					body.write(readFile(file));
				}
			}
			// The closing delimiter ends with two dashes, and its leading CRLF also ends the last
			// part's data.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
		} catch (IOException e) {
			throw new RemoteServerException(e.getMessage(), e);
		}
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post);
	}

	/**
	 * A new client for each call, shut down in finally so its connections are released on every
	 * path, including the ones that throw.
	 */
	private String execute(HttpUriRequest request) {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCookieStore(cookieStore);
		try {
			HttpResponse response = client.execute(request);
			// The body is read first; a reply with no entity gives an empty string rather than
			// null.
			String body = response.getEntity() == null ? "" : EntityUtils
					.toString(response.getEntity(), CHARSET);
			int status = response.getStatusLine().getStatusCode();
			// Only exactly 200 succeeds. Any other code, including other 2xx codes, is thrown with
			// the status and the request URI, and the body read above is discarded.
			if (status != 200) {
				throw new RemoteServerException("HTTP " + status + ": "
						+ request.getURI());
			}
			return body;
		} catch (IOException e) {
			throw new RemoteServerException(e.getMessage(), e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Writes CRLF, the delimiter line, the Content-Disposition and Content-Type lines, then the
	 * blank line after which the part's data follows. Example: boundary "----1f" gives a delimiter
	 * line of "------1f".
	 */
	private static void part(ByteArrayOutputStream body, String boundary,
			String disposition, String type) throws IOException {
		body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; "
				+ disposition + "\r\nContent-Type: " + type + "\r\n\r\n").getBytes(CHARSET));
	}

	/**
	 * The buffer is sized from the file length. readFully fills it, or throws EOFException if the
	 * file turns out shorter. The stream is closed in finally.
	 */
	private static byte[] readFile(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	/** Null values are left out. */
	private static List<NameValuePair> toPairs(Map<String, String> params) {
		// A null map gives an empty list, which formats to an empty query and an empty form.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
		}
		return pairs;
	}
}
