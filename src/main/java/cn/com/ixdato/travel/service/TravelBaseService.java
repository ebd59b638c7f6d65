/*
 * Base for the app's backend services: it passes the shared TravelApplicationHelper to the RPC
 * base and keeps it for subclasses. buildUrl is overridden so each request path is turned into a
 * full URL. It also adds paging parameters when a Paging is given.
 */
package cn.com.ixdato.travel.service;

import cn.com.ixdato.travel.TravelApplicationHelper;

import com.syledex.core.android.lang.entity.Paging;
import com.syledex.core.android.rpc.v2.RpcBaseServiceImpl;

import java.util.Map;

/**
 * 应用后台服务的基类，路径相对于 Urls.API_HOST
 */
public class TravelBaseService extends RpcBaseServiceImpl {

	protected TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	public TravelBaseService() {
		super(TravelApplicationHelper.getInstance());
	}

	public static String buildUrlForRpc(String path) {
		// API_HOST is read on every call, so changing it at run time affects the next request;
		// nothing is inserted between host and path, so paths such as "/api/config.shtml" must
		// begin with '/'.
		return Urls.API_HOST + path;
	}

	@Override
	protected String buildUrl(String path) {
		return buildUrlForRpc(path);
	}

	/**
	 * A null paging leaves params unchanged; otherwise page and pageSize are written as decimal
	 * strings, so params must accept puts.
	 */
	protected void appendPagingParam(Map<String, String> params, Paging paging) {
		if (paging != null) {
			params.put("page", String.valueOf(paging.getCurrentPage()));
			params.put("pageSize", String.valueOf(paging.getPageSize()));
		}
	}
}
