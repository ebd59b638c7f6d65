/*
 * Sends HTTP requests through one shared AsyncHttpClient with a 30 second timeout. get and post
 * log the parameters and reuse DefaultRemoteServiceCall's cookie store when it exists, so these
 * requests carry the same session cookies. They then resolve the relative path with
 * buildUrlForRpc, which picks the host from the path.
 */
package cn.com.ixdato.travel_second_phase.utils;

import android.content.Context;

import cn.com.ixdato.travel.service.Urls;

import com.syledex.core.android.rpc.DefaultRemoteServiceCall;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MyhttpClient {
	private static final String BASE_URL = Urls.API_HOST;
	/** 二期服务器（路径含 "#" 时使用） */
	public static String SECOND_HOST = "http://203.0.113.1:8088";
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// Timeout is in milliseconds: 30000 ms is 30 seconds.
		client.setTimeout(30000);
	}

	public static void get(Context mContext, String url, RequestParams params,
						   AsyncHttpResponseHandler responseHandler) {
		MyLog.i("get接口请求参数", params.toString());
		// The cookie store is applied only when set; otherwise the client keeps whatever store it
		// had before.
		if (DefaultRemoteServiceCall.cookieStore != null) {
			client.setCookieStore(DefaultRemoteServiceCall.cookieStore);
		}
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(Context mContext, String url,
							RequestParams params, AsyncHttpResponseHandler responseHandler) {
		MyLog.i("post接口请求参数", params.toString());
		if (DefaultRemoteServiceCall.cookieStore != null) {
			client.setCookieStore(DefaultRemoteServiceCall.cookieStore);
		}
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// buildUrlForRpc is called twice, once for the log and once for the result; it has no side
		// effects, so both calls give the same url.
		MyLog.i("访问地址", buildUrlForRpc(relativeUrl));
		return buildUrlForRpc(relativeUrl);
	}

	// A url containing "#" is sent to the secondary server with the "#" removed
	public static String buildUrlForRpc(String url) {
		String fullUrl;
		if (url.indexOf("#")<0)
		{
			fullUrl = String.format("%s%s", Urls.API_HOST, url);
		}
		else
		{
			// For example, "/api/list#" becomes SECOND_HOST + "/api/list". replace drops every
			// "#", not only the first one.
			fullUrl =String.format("%s%s", SECOND_HOST , url.replace("#", ""));
		}
		return fullUrl;
	}

}
