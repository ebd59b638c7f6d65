package com.syledex.core.android.rpc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 基于 HttpClient 的同步调用。所有调用共用一个会话 cookie（cookieStore，MyhttpClient 也使用它）。
 */
public class DefaultRemoteServiceCall implements RemoteServiceCall {

	private static final String CHARSET = "UTF-8";

	public static CookieStore cookieStore = new BasicCookieStore();

	@Override
	public String get(String url, Map<String, String> params) {
		List<NameValuePair> pairs = toPairs(params);
		String query = URLEncodedUtils.format(pairs, CHARSET);
		return execute(new HttpGet(query.length() == 0 ? url : url
				+ (url.indexOf('?') < 0 ? "?" : "&") + query));
	}

	@Override
	public String post(String url, Map<String, String> params) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(toPairs(params), CHARSET));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RemoteServerException(e.getMessage(), e);
		}
		return execute(post);
	}

	@Override
	public String post(String url, Map<String, String> params,
			Map<String, Attachment> attachments) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", CHARSET);
		for (NameValuePair pair : toPairs(params)) {
			builder.addTextBody(pair.getName(), pair.getValue(), text);
		}
		if (attachments != null) {
			for (Map.Entry<String, Attachment> entry : attachments.entrySet()) {
				builder.addBinaryBody(entry.getKey(), entry.getValue().getFile());
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return execute(post);
	}

	private String execute(HttpUriRequest request) {
		try (CloseableHttpClient client = HttpClientBuilder.create()
				.setDefaultCookieStore(cookieStore).build()) {
			HttpResponse response = client.execute(request);
			String body = response.getEntity() == null ? "" : EntityUtils
					.toString(response.getEntity(), CHARSET);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new RemoteServerException("HTTP " + status + ": "
						+ request.getURI());
			}
			return body;
		} catch (java.io.IOException e) {
			throw new RemoteServerException(e.getMessage(), e);
		}
	}

	/** Null values are left out. */
	private static List<NameValuePair> toPairs(Map<String, String> params) {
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
