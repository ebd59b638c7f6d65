/*
 * MyHttpClient sends every GET and POST through one shared AsyncHttpClient. Before each request,
 * it builds a PersistentCookieStore from the given context and installs it on the client, so
 * stored cookies go with the request. It then prefixes the relative path with UrlConfig.IP.
 */
package com.calveno.readilyphoto.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

public class MyHttpClient {

	private static final String URL = UrlConfig.IP;
	private static PersistentCookieStore cookie;

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * params and url must be non-null, because both are logged with toString before the request is
	 * sent.
	 */
	public static void get(Context mContext, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		Log.i("get接口请求参数", params.toString());
		Log.i("get请求接口", url.toString());
		// A new cookie store is built on every call and replaces the client's store, so the
		// context passed in decides where cookies persist.
		PersistentCookieStore c = new PersistentCookieStore(mContext);
		setCookie(c);
		Log.i("get方法时cookie的值为", c + "");  
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(Context mContext, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) { 
		Log.i("post接口请求参数", params.toString());
		Log.i("get请求接口", url.toString());
		PersistentCookieStore c = new PersistentCookieStore(mContext);
		setCookie(c);
		Log.i("post方法时cookie的值为", c + "");
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void setCookie(PersistentCookieStore c) {
		cookie = c;
		client.setCookieStore(c);
	}

	/**
	 * UrlConfig.IP is read on every call rather than copied once, so reassigning it redirects
	 * later requests. For example, GET_AREA becomes IP followed by "/wap/docheck/getArea.html".
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		Log.i("访问地址", UrlConfig.IP + relativeUrl);
		return UrlConfig.IP + relativeUrl;
	}
}
